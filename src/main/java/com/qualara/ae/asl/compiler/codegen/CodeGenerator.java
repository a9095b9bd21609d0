package com.qualara.ae.asl.compiler.codegen;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.terms.Asl;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.interpreter.Interpreter;
import com.qualara.utilities.i18n.LocMsg;

/**
 * Turns the main stream of a compiled program into its execution plan. The first member of the
 * stream gives the plan's first code; each next member is either code, appended to the plan, or a
 * function, applied to the plan built so far.
 */
public class CodeGenerator {

	private final AslDef aslDef;

	public CodeGenerator(AslDef aslDef) {
		this.aslDef = aslDef;
	}

	public Code generate(Asl asl) {
		Interpreter eval = new Interpreter(aslDef);
		Code code = new Code();
		for (Term member : asl.getStream().getMembers()) {
			Object value = eval.evaluate(member);
			boolean applied = value instanceof FunctionDef && !code.isEmpty();
			if (applied) {
				value = ((FunctionDef) value).apply(code);
			}
			if (!(value instanceof Code)) {
				throw new EvaluationException(new LocMsg(AslCompilerMessages.UNEXPECTED_TYPE, member.toString())).setBadTerm(member);
			}
			code = applied || code.isEmpty() ? (Code) value : code.add((Code) value);
		}
		return code;
	}
}
