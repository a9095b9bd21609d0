/*
 * Evaluates ASL term trees: evaluate hands each term to one of the visit methods below, and they
 * evaluate their subterms through evaluate again. A name resolves first to a lambda argument on
 * the stack, then to a declared value, then to a predefined function. Calls apply a function value
 * to one argument at a time, and a field-function call x.f(a) runs as f(x, a).
 */
package com.qualara.ae.asl.interpreter;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.FStack;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.MemberAware;
import com.qualara.ae.asl.compiler.codegen.AslDef;
import com.qualara.ae.asl.compiler.terms.Case;
import com.qualara.ae.asl.compiler.terms.Conditional;
import com.qualara.ae.asl.compiler.terms.Field;
import com.qualara.ae.asl.compiler.terms.Func;
import com.qualara.ae.asl.compiler.terms.FuncArg;
import com.qualara.ae.asl.compiler.terms.Lambda;
import com.qualara.ae.asl.compiler.terms.Literal;
import com.qualara.ae.asl.compiler.terms.Name;
import com.qualara.ae.asl.compiler.terms.Nothing;
import com.qualara.ae.asl.compiler.terms.Stream;
import com.qualara.ae.asl.compiler.terms.TList;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.terms.Tuple;
import com.qualara.ae.asl.compiler.terms.ValueDecl;
import com.qualara.ae.asl.compiler.terms.json.JValue;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.functions.LambdaFunction;
import com.qualara.ae.asl.values.VList;
import com.qualara.ae.asl.values.VTuple;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates ASL terms. Arguments of the lambdas being applied live on a stack of named values;
 * other names are the declared values of the program, then its predefined functions.
 */
public class Interpreter implements EvalVisitor {

	private final AslDef aslDef;
	/**
	 * Named argument values with their types, searched before declared values, so an argument
	 * shadows a declared name.
	 */
	private final FStack<Tuple2<Object, Type>> stack = new FStack<Tuple2<Object, Type>>();

	public Interpreter(AslDef aslDef) {
		this.aslDef = aslDef;
	}

	public FStack<Tuple2<Object, Type>> getStack() {
		return stack;
	}

	public AslDef getAslDef() {
		return aslDef;
	}

	/**
	 * Literals return their value without the visitor. A failure deeper down passes through
	 * setBadTerm once for each enclosing evaluate, with that level's term.
	 */
	public Object evaluate(Term term) {
		try {
			if (term instanceof Literal) {
				return ((Literal) term).getValue();
			}
			return term.accept(this);
		} catch (EvaluationException e) {
			throw e.setBadTerm(term);
		}
	}

	public Object visit(Name term) {
		String name = term.getValue();
		// getByName gives null when no stack element has this name, and the search then falls
		// through to the declared values.
		FStack.Elem<Tuple2<Object, Type>> e = stack.getByName(name);
		if (e != null) {
			return e.getValue()._1();
		}
		ValueDecl v = aslDef.getDeclaredValue(name);
		if (v != null) {
			return v.getValue(aslDef);
		}
		// A program without predefined functions skips this lookup instead of failing.
		FunctionDef f = aslDef.getPredefFunctions() == null ? null : aslDef.getPredefFunctions().getFunction(name);
		if (f != null) {
			return f;
		}
		throw new EvaluationException(new LocMsg(AslCompilerMessages.UNKNOWN_NAME, name)).setBadTerm(term);
	}

	private Object apply(Func call, Term func, List<Term> args) {
		// A polymorphic variant picked for this call is used as is, and only otherwise is the
		// function term evaluated.
		Object f = call.getPolyVariant() != null ? call.getPolyVariant() : evaluate(func);
		if (args.isEmpty()) {
			// A call with no arguments still applies the function once, to null.
			return asFunction(f, call).apply(null);
		}
		// Curried application: each result must itself be a FunctionDef for the next argument, so
		// f(a, b) runs as f.apply(a).apply(b).
		for (Term arg : args) {
			f = asFunction(f, call).apply(evaluate(arg));
		}
		return f;
	}

	private static FunctionDef asFunction(Object f, Term call) {
		if (!(f instanceof FunctionDef)) {
			throw new EvaluationException(new LocMsg(AslCompilerMessages.NOT_A_FUNCTION, String.valueOf(f))).setBadTerm(call);
		}
		return (FunctionDef) f;
	}

	private static List<Term> args(FuncArg args) {
		List<Term> list = new ArrayList<Term>();
		// Follows getRest in call order; a null chain gives an empty list.
		for (FuncArg a = args; a != null; a = a.getRest()) {
			list.add(a.getArg());
		}
		return list;
	}

	public Object visit(Func term) {
		return apply(term, term.getFunc(), args(term.getArgs()));
	}

	public Object visit(Field term) {
		if (term.getField() instanceof Func && ((Func) term.getField()).isFieldFunc()) {
			Func f = (Func) term.getField();
			List<Term> args = args(f.getArgs());
			// The parent becomes the first argument, so x.f(a) runs as f(x, a), and it is
			// evaluated with the other arguments, not here.
			args.add(0, term.getParent());
			return apply(f, f.getFunc(), args);
		}
		Object parent = evaluate(term.getParent());
		String name = term.getFieldName() == null ? null : term.getFieldName().getValue();
		if (parent instanceof MemberAware) {
			return ((MemberAware) parent).getMember(name);
		}
		// A field of a missing parent gives a missing result rather than an error.
		if (parent == null) {
			return null;
		}
		throw new EvaluationException(new LocMsg(AslCompilerMessages.MEMBER_NOT_FOUND, name)).setBadTerm(term);
	}

	public Object visit(Lambda term) {
		return new LambdaFunction(this, term);
	}

	public Object visit(Conditional term) {
		for (Case c : term.getCases()) {
			// Cases are tried in order. A Nothing condition matches without being evaluated, and
			// any result but Boolean.TRUE, null included, skips the case, so with no match the
			// result is null.
			if (c.getCondition() instanceof Nothing || Boolean.TRUE.equals(evaluate(c.getCondition()))) {
				return evaluate(c.getExpression());
			}
		}
		return null;
	}

	public Object visit(Nothing term) {
		return null;
	}

	public Object visit(Stream term) {
		Object last = null;
		// Each member is evaluated in order and only the last value is kept; an empty stream gives
		// null.
		for (Term m : term.getMembers()) {
			last = evaluate(m);
		}
		return last;
	}

	public Object visit(TList term) {
		List<Object> values = new ArrayList<Object>();
		for (Term t : term.getMembers()) {
			values.add(evaluate(t));
		}
		return new VList(values);
	}

	public Object visit(Tuple term) {
		List<Object> values = new ArrayList<Object>();
		for (Term t : term.getMembers()) {
			values.add(evaluate(t));
		}
		return new VTuple(values);
	}

	public Object visit(JValue term) {
		return term.getJObject();
	}
}
