/*
 * Parses an expression by precedence climbing. binary walks the LEVELS lists from loosest to
 * tightest, each level parsing its operands one level down; then unary handles the prefixes,
 * postfix applies calls and member access, and primary tries the atomic forms in order. Each level
 * loops, so its operators group to the left, except "^", which recurses at its own level. Every
 * built term keeps the start input of its leftmost part.
 */
package com.qualara.ae.asl.compiler.parsers;

import com.qualara.ae.asl.compiler.Lexer;
import com.qualara.ae.asl.compiler.terms.BoolTerm;
import com.qualara.ae.asl.compiler.terms.Div;
import com.qualara.ae.asl.compiler.terms.Field;
import com.qualara.ae.asl.compiler.terms.Func;
import com.qualara.ae.asl.compiler.terms.Int;
import com.qualara.ae.asl.compiler.terms.Minus;
import com.qualara.ae.asl.compiler.terms.Mod;
import com.qualara.ae.asl.compiler.terms.Mult;
import com.qualara.ae.asl.compiler.terms.Name;
import com.qualara.ae.asl.compiler.terms.Not;
import com.qualara.ae.asl.compiler.terms.Or;
import com.qualara.ae.asl.compiler.terms.Plus;
import com.qualara.ae.asl.compiler.terms.Pow;
import com.qualara.ae.asl.compiler.terms.Real;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.terms.json.JValue;
import com.qualara.ae.combparser.Failure;
import com.qualara.ae.combparser.FailureCollector;
import com.qualara.ae.combparser.Input;
import com.qualara.ae.combparser.ParseResult;
import com.qualara.ae.combparser.Parser;
import com.qualara.ae.combparser.Success;

import java.util.Arrays;
import java.util.List;

/**
 * Parses one expression. From the loosest to the tightest binding: "or"; "and"; "==" "!=";
 * "<" "<=" ">" ">="; "+" "-"; "*" "/" "%"; "^" (right to left); the prefixes "!" and "-"; calls
 * "f(a, b)" and members "e.name", "e.0", "e.\"name\"", "e.f(a)"; then a match, a lambda, a
 * parenthesised expression or tuple, a list, a JSON object, a literal (null among them: the JSON null) or a name.
 */
public class ExpressionParser extends TermParser<Term> {

	/**
	 * A list's index is its level, with 0 binding loosest; operator reads levels 0 and 1 as words
	 * and the rest as symbols.
	 */
	private static final List<List<String>> LEVELS = Arrays.asList(
			Arrays.asList("or"), Arrays.asList("and"), Arrays.asList("==", "!="),
			Arrays.asList("<", "<=", ">", ">="), Arrays.asList("+", "-"), Arrays.asList("*", "/", "%"),
			Arrays.asList("^"));

	/** In a case condition "=>" ends the condition, so a lambda is not read at its top. */
	private final boolean caseCondition;

	public ExpressionParser() {
		this(false);
	}

	public ExpressionParser(boolean caseCondition) {
		this.caseCondition = caseCondition;
	}

	@Override
	public ParseResult<Term> parse(Input in, FailureCollector col) {
		return binary(0, in, col);
	}

	/** The operator of a level at in, or null. */
	private Success<String> operator(int level, Input in, FailureCollector col) {
		// A token that is not in this level's list, e.g. "+" at level 2, gives null and ends the
		// level's loop; the input position is untouched.
		ParseResult<String> r = level < 2 ? word().parse(in, col) : ops().parse(in, col);
		if (!r.isFailure() && LEVELS.get(level).contains(((Success<String>) r).get())) {
			return (Success<String>) r;
		}
		return null;
	}

	private static Term make(String op, Term left, Term right) {
		switch (op) {
		case "+": return new Plus(left, right);
		case "-": return new Minus(left, right);
		case "*": return new Mult(left, right);
		case "/": return new Div(left, right);
		case "%": return new Mod(left, right);
		case "^": return new Pow(left, right);
		// Instead of nesting Or(Or(a, b), c), a further "or" operand is added to the existing Or.
		case "or": return left instanceof Or ? ((Or) left).add(right) : new Or(left, right);
		// What is left, namely "and", equality and comparisons, goes to BoolTerm.makeTerm.
		default: return BoolTerm.makeTerm(op, left, right);
		}
	}

	private ParseResult<Term> binary(int level, Input in, FailureCollector col) {
		if (level == LEVELS.size()) {
			return unary(in, col);
		}
		ParseResult<Term> r = binary(level + 1, in, col);
		if (r.isFailure()) {
			return r;
		}
		Term left = ((Success<Term>) r).get();
		Input next = r.getNext();
		Success<String> op;
		while ((op = operator(level, next, col)) != null) {
			boolean rightAssoc = "^".equals(op.get());
			// For "^" the right side is parsed at the same level and the loop stops, so "2^3^2" is
			// 2^(3^2). Other levels parse one level down and loop, so "8-3-2" is (8-3)-2.
			ParseResult<Term> right = binary(rightAssoc ? level : level + 1, op.getNext(), col);
			// A missing right operand does not fail: the operator is left unread, so "1 +" yields
			// 1 and leaves " +" for the caller.
			if (right.isFailure()) {
				break;
			}
			left = make(op.get(), left, ((Success<Term>) right).get()).setStartInput(left.getStartInput());
			next = right.getNext();
			if (rightAssoc) {
				break;
			}
		}
		return new Success<Term>(left, in, next);
	}

	private ParseResult<Term> unary(Input in, FailureCollector col) {
		ParseResult<String> op = ops().parse(in, col);
		if (!op.isFailure() && ("!".equals(((Success<String>) op).get()) || "-".equals(((Success<String>) op).get()))) {
			ParseResult<Term> r = unary(op.getNext(), col);
			if (r.isFailure()) {
				return r;
			}
			Term t = ((Success<Term>) r).get();
			Input start = ((Success<String>) op).getStart();
			if ("!".equals(((Success<String>) op).get())) {
				t = new Not(t);
			} else if (t instanceof Int) {
				t = new Int(-((Int) t).getValue());
			} else if (t instanceof Real) {
				t = new Real(-((Real) t).getValue());
			} else {
				t = new Minus(new Int(0L), t);
			}
			return new Success<Term>(t.setStartInput(start), in, r.getNext());
		}
		return postfix(in, col);
	}

	private ParseResult<Term> postfix(Input in, FailureCollector col) {
		ParseResult<Term> r = primary().parse(in, col);
		if (r.isFailure()) {
			return r;
		}
		Term t = ((Success<Term>) r).get();
		Input next = r.getNext();
		while (true) {
			// Calls and member accesses chain in any order, as in "f(1)(2).a.g(3)"; the loop ends
			// where neither follows.
			ParseResult<List<Term>> args = callArgs().parse(next, col);
			if (!args.isFailure()) {
				t = call(t, ((Success<List<Term>>) args).get()).setStartInput(t.getStartInput());
				next = args.getNext();
				continue;
			}
			ParseResult<Term> field = wsAccept(".").right(member()).parse(next, col);
			if (!field.isFailure()) {
				t = new Field(t, ((Success<Term>) field).get()).setStartInput(t.getStartInput());
				next = field.getNext();
				continue;
			}
			return new Success<Term>(t, in, next);
		}
	}

	private static Func call(Term func, List<Term> args) {
		return args.isEmpty() ? new Func(func) : new Func(func, args.toArray(new Term[0]));
	}

	private Parser<List<Term>> callArgs() {
		// Each argument uses a fresh ExpressionParser without caseCondition, so a lambda is
		// allowed as an argument even inside a case condition.
		return accept("(").right(repSep(new ExpressionParser(), wspWrap(wsAccept(",")))).left(wsAccept(")"));
	}

	/** After ".": a name (with call arguments, a field function), a position or a quoted name. */
	private Parser<Term> member() {
		return new Parser<Term>() {
			@Override
			public ParseResult<Term> parse(Input in, FailureCollector col) {
				// E.g. ".size()" becomes a call with no arguments, ".size" a bare word, ".0" a
				// number and ".\"a b\"" a string literal.
				ParseResult<Term> name = termWord().parse(in, col);
				if (!name.isFailure()) {
					ParseResult<List<Term>> args = callArgs().parse(name.getNext(), col);
					if (!args.isFailure()) {
						Term f = call(((Success<Term>) name).get(), ((Success<List<Term>>) args).get());
						return new Success<Term>(f.setStartInput(((Success<Term>) name).getStart()), in, args.getNext());
					}
					return name;
				}
				return termNumber().or(termStrLit()).parse(in, col);
			}
		};
	}

	/** A name, not a reserved word; an operator name only when called, as in "+(1, 2)". */
	private Parser<Term> name() {
		return new Parser<Term>() {
			@Override
			public ParseResult<Term> parse(Input in, FailureCollector col) {
				ParseResult<Term> r = termFuncName().parse(in, col);
				if (r.isFailure()) {
					return r;
				}
				String name = ((Name) ((Success<Term>) r).get()).getValue();
				// Reserved words fail. A name not starting with a letter, such as "+", passes only
				// when "(" follows directly, so "+(1, 2)" is a call but a lone "+" fails.
				if (Lexer.isReservedWord(name)
						|| !Character.isLetter(name.charAt(0)) && !r.getNext().startsWith("(")) {
					return new Failure<Term>(fail(in, "an expression").getMsg(), in);
				}
				return r;
			}
		};
	}

	private Parser<Term> primary() {
		Parser<Term> p = new MatchParser();
		// Inside a case condition no lambda is tried, so the "=>" after the condition is left for
		// the case.
		if (!caseCondition) {
			p = p.or(new LambdaParser());
		}
		// name refuses reserved words, so true, false and null fall through to the last two
		// alternatives.
		return p.or(new TupleParser(new ExpressionParser())).or(new ListParser(new ExpressionParser()))
				.or(termJson()).or(termNumber()).or(termStrLit()).or(termChar()).or(name())
				.or(wspWrap(termBoolLit())).or(wspWrap(accept("null").<Term>lift(n -> new JValue(null))));
	}
}
