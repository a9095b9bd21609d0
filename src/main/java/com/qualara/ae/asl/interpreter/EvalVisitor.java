/*
 * Declares one evaluation overload per term kind, each returning the term's runtime value. Unlike
 * TypeVisitor, it takes no scope state and has no overloads for literal kinds such as Int, Str or
 * Bool.
 */
package com.qualara.ae.asl.interpreter;

import com.qualara.ae.asl.compiler.terms.Conditional;
import com.qualara.ae.asl.compiler.terms.Field;
import com.qualara.ae.asl.compiler.terms.Func;
import com.qualara.ae.asl.compiler.terms.Lambda;
import com.qualara.ae.asl.compiler.terms.Name;
import com.qualara.ae.asl.compiler.terms.Nothing;
import com.qualara.ae.asl.compiler.terms.Stream;
import com.qualara.ae.asl.compiler.terms.TList;
import com.qualara.ae.asl.compiler.terms.Tuple;
import com.qualara.ae.asl.compiler.terms.json.JValue;

/**
 * Evaluates each kind of term to its value.
 */
public interface EvalVisitor {
	Object visit(Conditional term);

	Object visit(Field term);

	Object visit(Func term);

	Object visit(Lambda term);

	Object visit(Nothing term);

	Object visit(Stream term);

	/**
	 * The value a name resolves to has to come from the implementation, since no environment is
	 * passed in.
	 */
	Object visit(Name term);

	Object visit(TList term);

	Object visit(Tuple term);

	Object visit(JValue term);
}
