/*
 * Infers and checks the types of ASL terms by unification over mutable TypeVariable and TypeParam
 * bindings. Each entry point calls type, which sends the term through its accept method back to
 * one visit overload; the visit methods combine the types of sub-terms with unify, join and apply.
 * Bindings made by unify change variables that are shared across the whole term, so a type found
 * early can be refined later in the same pass. The types of declared values are computed once and
 * cached in valueTypes, and inProgress catches a value whose expression reaches itself. Each use
 * of a declared value or predefined function is instantiated with fresh variables, so two uses
 * never constrain each other.
 */
package com.qualara.ae.asl.compiler.typesystem;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.codegen.AslDef;
import com.qualara.ae.asl.compiler.terms.Bool;
import com.qualara.ae.asl.compiler.terms.Case;
import com.qualara.ae.asl.compiler.terms.Chr;
import com.qualara.ae.asl.compiler.terms.Conditional;
import com.qualara.ae.asl.compiler.terms.Field;
import com.qualara.ae.asl.compiler.terms.Func;
import com.qualara.ae.asl.compiler.terms.FuncArg;
import com.qualara.ae.asl.compiler.terms.Int;
import com.qualara.ae.asl.compiler.terms.Lambda;
import com.qualara.ae.asl.compiler.terms.Name;
import com.qualara.ae.asl.compiler.terms.Nothing;
import com.qualara.ae.asl.compiler.terms.Real;
import com.qualara.ae.asl.compiler.terms.Str;
import com.qualara.ae.asl.compiler.terms.Stream;
import com.qualara.ae.asl.compiler.terms.TList;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.terms.Tuple;
import com.qualara.ae.asl.compiler.terms.ValueDecl;
import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.terms.json.JValue;
import com.qualara.ae.asl.compiler.types.AnyType;
import com.qualara.ae.asl.compiler.types.BooleanType;
import com.qualara.ae.asl.compiler.types.CharType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.NothingType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.compiler.types.RecordType;
import com.qualara.ae.asl.compiler.types.StringType;
import com.qualara.ae.asl.compiler.types.TupleType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.exception.TypeMismatch;
import com.qualara.ae.asl.util.TypeSystemUtils;
import com.qualara.utilities.i18n.LocMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Type inference and checking of ASL programs. Types are found by unification: a value of a
 * subtype may stand where its supertype is expected (Int where Real or Number is expected, any
 * value where Any is expected). Polymorphic functions are specialised on their argument types at
 * each call, and every use of a function or value with type parameters gets fresh variables.
 */
public class TypeSystem implements TypeVisitor {

	/**
	 * Source of the declared values and predefined functions that names resolve to.
	 */
	private final AslDef aslDef;
	/**
	 * Cache of the revealed type of each declared value, keyed by value name and filled by
	 * valueType.
	 */
	private final Map<String, Type> valueTypes = new HashMap<String, Type>();
	/**
	 * Names of values whose type is being computed now; meeting one of them again means the value
	 * depends on itself.
	 */
	private final Set<String> inProgress = new HashSet<String>();

	public TypeSystem(AslDef aslDef) {
		this.aslDef = aslDef;
	}

	/**
	 * Types every declared value, then computes the values; gives the declarations again, each
	 * with its type and value.
	 */
	public Collection<ValueDecl> computeValues() {
		// The first pass fills valueTypes for every declaration, and values referenced by others
		// get typed on demand as they are met, so the second loop only reads cached types.
		for (ValueDecl v : aslDef.getDeclaredValues()) {
			valueType(v);
		}
		List<ValueDecl> result = new ArrayList<ValueDecl>();
		for (ValueDecl v : aslDef.getDeclaredValues()) {
			result.add(v.typed(valueType(v), aslDef));
		}
		return result;
	}

	/**
	 * Starts from an empty state, so the only names in reach are declared values and predefined
	 * functions.
	 */
	public Type compute(Stream stream) {
		return TypeSystemUtils.reveal(type(stream, new TypeState()));
	}

	/**
	 * The type of a lambda, with the given types for the names it captures.
	 */
	public Type compute(Lambda lambda, Map<String, Type> env) {
		// Names that env maps to null become fresh variables in the TypeState constructor, so they
		// can take any type.
		return TypeSystemUtils.reveal(type(lambda, new TypeState(env)));
	}

	private Type valueType(ValueDecl v) {
		String name = v.getValueName().getValue();
		Type t = valueTypes.get(name);
		if (t != null) {
			return t;
		}
		// Recursion check: with a = b and b = a, typing a reaches b through visit(Name), b reaches
		// a again, and add returns false for a.
		if (!inProgress.add(name)) {
			throw new EvaluationException(new LocMsg(AslCompilerMessages.RECURSIVE_VALUE, name)).setBadTerm(v.getValueName());
		}
		t = type(v.getExpression(), new TypeState());
		if (v.getDeclaredType() != null) {
			// The declared type is unified as a fresh copy, so its type parameters are not bound
			// by this one check. A concrete declared type then replaces the inferred one (declared
			// Real with an Int expression gives Real); an abstract one keeps the inferred type.
			unify(instantiate(v.getDeclaredType(), new IdentityHashMap<Type, Type>()), t, v.getExpression());
			if (!v.getDeclaredType().isAbstract()) {
				t = v.getDeclaredType();
			}
		}
		// The type is revealed before it is cached, and each later use gets its own instantiated
		// copy from visit(Name).
		t = TypeSystemUtils.reveal(t);
		inProgress.remove(name);
		valueTypes.put(name, t);
		return t;
	}

	private Type type(Term term, TypeState state) {
		// Term kinds without a typing rule are rejected here rather than failing inside accept.
		if (!(term instanceof TypeVisitable)) {
			throw new EvaluationException(new LocMsg(AslCompilerMessages.UNEXPECTED_TERM, term.getName())).setBadTerm(term);
		}
		try {
			return ((TypeVisitable) term).accept(this, state);
		} catch (EvaluationException e) {
			// setBadTerm keeps the first term recorded, so as the exception unwinds through nested
			// calls, the innermost failing term is the one reported.
			throw e.setBadTerm(term);
		}
	}

	/** Follows bound variables to the type they stand for. */
	private static Type prune(Type t) {
		// Follows chains of bound variables and parameters: t1 bound to t2, and t2 bound to Int,
		// gives Int. It stops at the first unbound variable or concrete type.
		while (true) {
			if (t instanceof TypeVariable && ((TypeVariable) t).isBound()) {
				t = ((TypeVariable) t).getBoundType();
			} else if (t instanceof TypeParam && ((TypeParam) t).isBound()) {
				t = ((TypeParam) t).getBoundType();
			} else {
				return t;
			}
		}
	}

	/** A copy of t with fresh variables in place of its type parameters and unbound variables. */
	private static Type instantiate(Type t, Map<Type, Type> fresh) {
		// The fresh map makes repeated occurrences share one new variable: T -> T -> Boolean
		// becomes t9 -> t9 -> Boolean. Callers pass an IdentityHashMap, so only the same object
		// counts as a repeat.
		t = prune(t);
		if (t instanceof TypeParam || t instanceof TypeVariable) {
			Type v = fresh.get(t);
			if (v == null) {
				v = new TypeVariable();
				fresh.put(t, v);
			}
			return v;
		}
		if (t instanceof FunctionType) {
			FunctionType f = (FunctionType) t;
			return new FunctionType(instantiate(f.getArgType(), fresh), instantiate(f.getReturnType(), fresh));
		}
		if (t instanceof ListType) {
			return new ListType(instantiate(((ListType) t).getElemType(), fresh));
		}
		if (t instanceof TupleType) {
			Type[] types = ((TupleType) t).getTypes();
			Type[] copy = new Type[types.length];
			for (int i = 0; i < types.length; i++) {
				copy[i] = instantiate(types[i], fresh);
			}
			return new TupleType(copy);
		}
		// Types other than functions, lists and tuples are returned as they are, without replacing
		// anything inside them.
		return t;
	}

	/**
	 * Occurs check: binding t1 to List of t1 would make a type that contains itself, so bind
	 * refuses it.
	 */
	private static boolean occurs(TypeVariable v, Type t) {
		t = prune(t);
		if (t == v) return true;
		if (t instanceof FunctionType) {
			return occurs(v, ((FunctionType) t).getArgType()) || occurs(v, ((FunctionType) t).getReturnType());
		}
		if (t instanceof ListType) {
			return occurs(v, ((ListType) t).getElemType());
		}
		if (t instanceof TupleType) {
			for (Type e : ((TupleType) t).getTypes()) {
				if (occurs(v, e)) return true;
			}
		}
		return false;
	}

	/**
	 * Makes expected and found fit together, binding variables; throws TypeMismatch when they
	 * cannot.
	 */
	private void unify(Type expected, Type found, Term at) {
		Type a = prune(expected);
		Type b = prune(found);
		// Identical types need no work; this also keeps a variable from being bound to itself.
		if (a == b) {
			return;
		}
		// An unbound variable or parameter on either side is bound to the other side; when both
		// sides are variables, the expected one is the one bound.
		if (a instanceof TypeVariable || a instanceof TypeParam) {
			bind(a, b, at);
		} else if (b instanceof TypeVariable || b instanceof TypeParam) {
			bind(b, a, at);
		} else if (a instanceof FunctionType && b instanceof FunctionType) {
			// Argument types are unified with their roles swapped, so the found function must
			// accept what the expected one's argument allows; return types keep the normal order.
			unify(((FunctionType) b).getArgType(), ((FunctionType) a).getArgType(), at);
			unify(((FunctionType) a).getReturnType(), ((FunctionType) b).getReturnType(), at);
		} else if (a instanceof ListType && b instanceof ListType) {
			unify(((ListType) a).getElemType(), ((ListType) b).getElemType(), at);
		} else if (a instanceof TupleType && b instanceof TupleType
				&& ((TupleType) a).getTypes().length == ((TupleType) b).getTypes().length) {
			for (int i = 0; i < ((TupleType) a).getTypes().length; i++) {
				unify(((TupleType) a).getTypes()[i], ((TupleType) b).getTypes()[i], at);
			}
		} else if (!b.isSubTypeOf(a) && !a.isSubTypeOf(b)) {
			throw new TypeMismatch(AslCompilerMessages.TYPE_MISMATCH, TypeSystemUtils.reveal(a).getName(),
					TypeSystemUtils.reveal(b).getName()).setBadTerm(at);
		}
	}

	private void bind(Type var, Type t, Term at) {
		// Only TypeVariables get the occurs check; a TypeParam is bound directly.
		if (var instanceof TypeVariable) {
			if (occurs((TypeVariable) var, t)) {
				throw new TypeMismatch(AslCompilerMessages.TYPE_MISMATCH, var.getName(), t.getName()).setBadTerm(at);
			}
			((TypeVariable) var).bind(t);
		} else {
			((TypeParam) var).bind(t);
		}
	}

	/** The wider of two types that fit together (for list elements and match results). */
	private Type join(Type acc, Type t, Term at) {
		// After unify, the wider of the two pruned types is returned: cases of Int then Real give
		// Real. If one side was a variable, unify has bound it, and both prune to the same type.
		unify(acc, t, at);
		Type a = prune(acc);
		Type b = prune(t);
		return a.isSubTypeOf(b) ? b : a;
	}

	private static List<Term> args(FuncArg args) {
		List<Term> list = new ArrayList<Term>();
		// Flattens the linked argument chain in its written order; a null chain gives an empty
		// list.
		for (FuncArg a = args; a != null; a = a.getRest()) {
			list.add(a.getArg());
		}
		return list;
	}

	/** The predefined function a call names, when the name is no argument and no declared value. */
	private FunctionDef predefined(Term func, TypeState state) {
		if (func instanceof Name) {
			String name = ((Name) func).getValue();
			FunctionHolder funcs = aslDef.getPredefFunctions();
			// Scope names and declared values shadow predefined functions, so a name that is bound
			// locally is never specialised as a polymorphic built-in.
			if (state.lookup(name) == null && aslDef.getDeclaredValue(name) == null && funcs != null) {
				return funcs.getFunction(name);
			}
		}
		return null;
	}

	private Type apply(Func call, Term func, List<Term> args, TypeState state) {
		Type[] argTypes = new Type[args.size()];
		for (int i = 0; i < argTypes.length; i++) {
			// The arguments are typed first, because a polymorphic variant is built from their
			// revealed types.
			argTypes[i] = type(args.get(i), state);
		}
		Type fType;
		FunctionDef def = predefined(func, state);
		if (def instanceof Polymorphic) {
			// For 1 + 2.5, the argument types are Int and Real, so the variant has type Number ->
			// Number -> Real. The variant is also stored on the call term.
			FunctionDef variant = ((Polymorphic) def).buildWithArgTypes(TypeSystemUtils.reveal(argTypes));
			call.setPolyVariant(variant);
			fType = instantiate(variant.getType(), new IdentityHashMap<Type, Type>());
		} else {
			fType = type(func, state);
		}
		if (argTypes.length == 0) {
			// A call with no arguments applies the function to a single Nothing argument, which
			// matches the Nothing -> body type that visit(Lambda) gives a lambda without a
			// parameter.
			argTypes = new Type[] {NothingType.get()};
		}
		// Curried application: each argument consumes one arrow of the function type, and whatever
		// is left is the result.
		for (int i = 0; i < argTypes.length; i++) {
			Type f = prune(fType);
			// A function whose type is still unknown, such as a lambda parameter used as a
			// function, is bound to a fresh t -> t so that the call can go on.
			if (f instanceof TypeVariable) {
				Type fn = new FunctionType(new TypeVariable(), new TypeVariable());
				bind(f, fn, call);
				f = fn;
			}
			// Reached when the callee is not a function, or when there are more arguments than
			// arrows.
			if (!(f instanceof FunctionType)) {
				throw new EvaluationException(new LocMsg(AslCompilerMessages.NOT_A_FUNCTION, String.valueOf(func))).setBadTerm(call);
			}
			// A mismatch points at the argument term, or at the call itself for the Nothing added
			// for zero-argument calls.
			unify(((FunctionType) f).getArgType(), argTypes[i], i < args.size() ? args.get(i) : call);
			fType = ((FunctionType) f).getReturnType();
		}
		return fType;
	}

	public Type visit(Func term, TypeState state) {
		return apply(term, term.getFunc(), args(term.getArgs()), state);
	}

	public Type visit(Name term, TypeState state) {
		// Lookup order is scope first, then declared values, then predefined functions. The last
		// two are instantiated on every use.
		String name = term.getValue();
		Type t = state.lookup(name);
		if (t != null) {
			return t;
		}
		ValueDecl v = aslDef.getDeclaredValue(name);
		if (v != null) {
			return instantiate(valueType(v), new IdentityHashMap<Type, Type>());
		}
		FunctionHolder funcs = aslDef.getPredefFunctions();
		FunctionDef f = funcs == null ? null : funcs.getFunction(name);
		if (f != null) {
			return instantiate(f.getType(), new IdentityHashMap<Type, Type>());
		}
		throw new EvaluationException(new LocMsg(AslCompilerMessages.UNKNOWN_NAME, name)).setBadTerm(term);
	}

	public Type visit(Field term, TypeState state) {
		if (term.getField() instanceof Func && ((Func) term.getField()).isFieldFunc()) {
			// parent.f(args) applies f to the parent, then to args
			Func f = (Func) term.getField();
			List<Term> args = args(f.getArgs());
			args.add(0, term.getParent());
			return apply(f, f.getFunc(), args, state);
		}
		// A parent of unknown or Any type yields a fresh unchecked variable. Tuples are indexed by
		// a digit name, so field 1 of (Int, String) is String. Lists offer head and tail. Records
		// look the field up by name.
		Type parent = prune(type(term.getParent(), state));
		String name = term.getFieldName() == null ? null : term.getFieldName().getValue();
		Type t = null;
		if (parent instanceof TypeVariable || parent instanceof AnyType) {
			t = new TypeVariable();
		} else if (parent instanceof TupleType) {
			Type[] types = ((TupleType) parent).getTypes();
			int pos = name == null || !name.matches("\\d+") ? -1 : Integer.parseInt(name);
			t = pos >= 0 && pos < types.length ? types[pos] : null;
		} else if (parent instanceof ListType) {
			t = "head".equals(name) ? ((ListType) parent).getElemType() : "tail".equals(name) ? parent : null;
		} else if (parent instanceof RecordType) {
			t = ((RecordType) parent).getFieldType(name);
		}
		// A missing name, a non-digit tuple field, an index out of range, or any other parent type
		// ends here.
		if (t == null) {
			throw new EvaluationException(new LocMsg(AslCompilerMessages.MEMBER_NOT_FOUND, name)).setBadTerm(term);
		}
		return t;
	}

	public Type visit(Lambda term, TypeState state) {
		if (term.getParam() == null) {
			// A lambda without a parameter takes Nothing, the argument apply supplies for calls
			// with no arguments.
			return new FunctionType(NothingType.get(), type(term.getExpression(), state));
		}
		Type p = term.getParam().getType();
		if (p == null) {
			p = new TypeVariable();
		} else if (p instanceof TypeParam) {
			// The params map is shared by every state made with with(), so each use of one written
			// parameter object in nested lambdas maps to the same variable.
			p = state.variableFor((TypeParam) p);
		}
		return new FunctionType(p, type(term.getExpression(), state.with(term.getParam().getArgName(), p)));
	}

	public Type visit(Conditional term, TypeState state) {
		Type result = null;
		for (Case c : term.getCases()) {
			// A Nothing condition marks a case without a test, so it is not checked as Boolean.
			if (!(c.getCondition() instanceof Nothing)) {
				unify(BooleanType.get(), type(c.getCondition(), state), c.getCondition());
			}
			Type t = type(c.getExpression(), state);
			// The result is the join of all case results; a conditional with no cases is Nothing.
			result = result == null ? t : join(result, t, c.getExpression());
		}
		return result == null ? NothingType.get() : result;
	}

	public Type visit(TList term, TypeState state) {
		// Starts from Nothing, so an empty list has type List of Nothing.
		Type elem = NothingType.get();
		for (Term t : term.getMembers()) {
			elem = join(elem, type(t, state), t);
		}
		return new ListType(elem);
	}

	public Type visit(Tuple term, TypeState state) {
		Type[] types = new Type[term.getMembers().length];
		for (int i = 0; i < types.length; i++) {
			types[i] = type(term.getMembers()[i], state);
		}
		return new TupleType(types);
	}

	public Type visit(Stream term, TypeState state) {
		Type t = NothingType.get();
		// Every member is checked in the same state, but only the last member's type is kept; an
		// empty stream is Nothing.
		for (Term m : term.getMembers()) {
			t = type(m, state);
		}
		return t;
	}

	public Type visit(Chr term, TypeState state) {
		return CharType.get();
	}

	public Type visit(Int term, TypeState state) {
		return IntType.get();
	}

	public Type visit(Real term, TypeState state) {
		return RealType.get();
	}

	public Type visit(Str term, TypeState state) {
		return StringType.get();
	}

	public Type visit(Bool term, TypeState state) {
		return BooleanType.get();
	}

	public Type visit(Nothing term, TypeState state) {
		return NothingType.get();
	}

	public Type visit(JValue term, TypeState state) {
		// Any lets unify accept this term wherever a supertype check passes in either direction.
		return AnyType.get();
	}

	public Type visit(Code term, TypeState state) {
		return AnyType.get();
	}
}
