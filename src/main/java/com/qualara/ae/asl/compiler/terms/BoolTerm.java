/*
 * Builds comparison and logical operator terms as functions named by their operator, with the two
 * operands stored as the argument list and printed in infix form.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.util.FunctionUtils;

public abstract class BoolTerm extends Func implements InfixOp {
	
	public BoolTerm(String op,Term left,Term right) {
		super(new Name(op),FuncArg.fromArray(left,right));
	}
	
	/**
	 * Maps an exact operator token to its subclass; any other token, such as "xor", returns null.
	 */
	public static BoolTerm makeTerm(String op,Term left,Term right) {
		if (op.equals("<")) {
			return new Lt(left,right);
		}
		
		if (op.equals(">")) {
			return new Gt(left,right);
		}

		if (op.equals("<=")) {
			return new Lte(left,right);
		}

		if (op.equals(">=")) {
			return new Gte(left,right);
		}

		if (op.equals("==")) {
			return new Eq(left,right);
		}

		if (op.equals("!=")) {
			return new Neq(left,right);
		}

		if (op.equals("and")) {
			return new And(left,right);
		}
		
		if (op.equals("or")) {
			return new Or(left,right);
		}
		
		return null;
	}
	
	public Term getLeft() {
		return this.args.getArg();
	}
	
	public Term getRight() {
		// The right operand is the second element of the argument chain.
		return this.args.getRest().getArg();
	}
	
	public String toString() {
		return FunctionUtils.toInfixString(this);
	}

}
