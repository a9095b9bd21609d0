/*
 * Declares one typing overload per term kind. A term's accept method calls the matching overload
 * with the current scope state, and the implementation returns the term's type, which may still
 * contain unbound variables. The overload is chosen by the static class of the term inside accept.
 */
package com.qualara.ae.asl.compiler.typesystem;

import com.qualara.ae.asl.compiler.terms.Bool;
import com.qualara.ae.asl.compiler.terms.Chr;
import com.qualara.ae.asl.compiler.terms.Conditional;
import com.qualara.ae.asl.compiler.terms.Field;
import com.qualara.ae.asl.compiler.terms.Func;
import com.qualara.ae.asl.compiler.terms.Int;
import com.qualara.ae.asl.compiler.terms.Lambda;
import com.qualara.ae.asl.compiler.terms.Name;
import com.qualara.ae.asl.compiler.terms.Nothing;
import com.qualara.ae.asl.compiler.terms.Real;
import com.qualara.ae.asl.compiler.terms.Str;
import com.qualara.ae.asl.compiler.terms.Stream;
import com.qualara.ae.asl.compiler.terms.TList;
import com.qualara.ae.asl.compiler.terms.Tuple;
import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.terms.json.JValue;
import com.qualara.ae.asl.compiler.types.Type;

/**
 * Computes the type of each kind of term.
 */
public interface TypeVisitor {
	/**
	 * A term kind with no overload here cannot be typed through this interface.
	 */
	Type visit(Chr term, TypeState state);

	Type visit(Conditional term, TypeState state);

	Type visit(Field term, TypeState state);

	Type visit(Func term, TypeState state);

	Type visit(Int term, TypeState state);

	Type visit(Lambda term, TypeState state);

	Type visit(Nothing term, TypeState state);

	Type visit(Real term, TypeState state);

	Type visit(Stream term, TypeState state);

	Type visit(Code term, TypeState state);

	Type visit(Name term, TypeState state);

	Type visit(Str term, TypeState state);

	Type visit(Bool term, TypeState state);

	Type visit(TList term, TypeState state);

	Type visit(Tuple term, TypeState state);

	Type visit(JValue term, TypeState state);
}
