package com.qualara.pushback.generators;

import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.types.RecordType;
import com.qualara.pushback.PushBackGenerator;

import java.util.Set;

/**
 * The step that sets a field (new or existing) from an ASL expression.
 */
public interface ReclassifyField extends PushBackGenerator {

	void init(RecordType.FieldType newField, Integer randomSeed, Set<Term> dependencies);
}
