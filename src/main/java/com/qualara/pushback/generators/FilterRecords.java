package com.qualara.pushback.generators;

import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.pushback.PushBackGenerator;

import java.util.Set;

/**
 * The step that keeps the records its ASL predicate holds for.
 */
public interface FilterRecords extends PushBackGenerator {

	void init(Set<Term> dependencies, Integer randomSeed);
}
