/*
 * Builds character-level parsers as anonymous Parser subclasses; each takes an Input and a
 * FailureCollector and returns a Success or a Failure. The token parsers share one path: skip
 * white space and "//" comment lines, measure the token length, copy that many characters, and
 * convert them. A token fails at its start when the length is zero or the conversion gives null.
 * Failures made by these leaf parsers go into the collector as they happen, while opt and repeat
 * hand a Fatal result straight up instead of backtracking.
 */
package com.qualara.ae.combparser;

import com.qualara.utilities.i18n.LocMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser combinators over characters: literal text, words, operators, numbers, character and string
 * literals, white space and comment lines ("//" to the end of the line), options and repetitions.
 */
public abstract class TokenCombParser<T> extends Parser<T> {

	/**
	 * Any run of these characters is taken by ops() as one operator, so "<=", "!=" and even "+-"
	 * each come out as a single token.
	 */
	private static final String OP_CHARS = "+-*/%^<>=!&|~?";

	protected static Failure<Object> fail(Input in, String expected) {
		// With input "x" and expected "'('", found is "'x'"; at the end of the input it reads end
		// of input instead.
		String found = in.atEnd() ? "end of input" : "'" + in.first() + "'";
		return new Failure<Object>(new LocMsg(CombParserMessages.EXPECTED, expected, found, in.toString()), in);
	}

	@SuppressWarnings("unchecked")
	private static <X> ParseResult<X> failure(Input in, FailureCollector col, String expected) {
		// The cast through the wildcard lets the Object-typed failure be returned as a result of
		// any type X, and it is recorded in the collector before it is returned.
		Failure<X> f = (Failure<X>) (Failure<?>) fail(in, expected);
		col.add(f);
		return f;
	}

	/** Skips white space and comment lines; tells whether a comment was seen. */
	private static Input skip(Input in, boolean[] comment) {
		// Alternates between white space and comment lines until neither starts here, so "  // a\n
		// x" stops at x. A comment stops before its newline, which the next pass takes as white
		// space.
		while (!in.atEnd()) {
			if (Character.isWhitespace(in.first())) {
				in = in.drop(1);
			} else if (in.startsWith("//")) {
				comment[0] = true;
				while (!in.atEnd() && in.first() != '\n') in = in.drop(1);
			} else {
				break;
			}
		}
		return in;
	}

	protected static Input skipWs(Input in) {
		// A throwaway flag for callers that do not care whether a comment was seen.
		return skip(in, new boolean[1]);
	}

	/** The exact text s, here. */
	public Parser<String> accept(final String s) {
		return new Parser<String>() {
			@Override
			public ParseResult<String> parse(Input in, FailureCollector col) {
				if (in.startsWith(s)) {
					// No white space is skipped here, so the text must start exactly at in;
					// wsAccept adds the skip.
					return new Success<String>(s, in, in.drop(s.length()));
				}
				return failure(in, col, "'" + s + "'");
			}
		};
	}

	/** The text s after optional white space. */
	public Parser<String> wsAccept(final String s) {
		return new Parser<String>() {
			@Override
			public ParseResult<String> parse(Input in, FailureCollector col) {
				return accept(s).parse(skipWs(in), col);
			}
		};
	}

	/**
	 * Template for a single token. length() counts the characters the token takes at a position,
	 * with 0 meaning none. value() converts that text, or returns null to reject it. what names
	 * the token in failure messages.
	 */
	private abstract class Token<X> extends Parser<X> {
		abstract int length(Input in);

		abstract X value(String text);

		final String what;

		Token(String what) {
			this.what = what;
		}

		@Override
		public ParseResult<X> parse(Input in, FailureCollector col) {
			Input start = skipWs(in);
			int n = length(start);
			// The failure is placed at start, after the skipped blanks, so the message shows the
			// offending character rather than the white space before it.
			if (n <= 0) {
				return failure(start, col, what);
			}
			StringBuilder sb = new StringBuilder();
			Input cur = start;
			for (int i = 0; i < n; i++) {
				sb.append(cur.first());
				cur = cur.drop(1);
			}
			X v = value(sb.toString());
			// Null means the text had the right shape but did not convert. A character literal
			// holding two characters is one case, and digits too large for a Long are another.
			if (v == null) {
				return failure(start, col, what);
			}
			return new Success<X>(v, start, cur);
		}
	}

	/** A word: a letter followed by letters, digits or '_'. */
	public Parser<String> word() {
		return new Token<String>("a name") {
			int length(Input in) {
				int n = 0;
				// The word must start with a letter, so "_x" and "9a" give 0, while "ab_1+" gives
				// 4.
				if (in.atEnd() || !Character.isLetter(in.first())) return 0;
				while (!in.atEnd() && (Character.isLetterOrDigit(in.first()) || in.first() == '_')) {
					in = in.drop(1);
					n++;
				}
				return n;
			}

			String value(String text) {
				return text;
			}
		};
	}

	/** An operator: a run of operator characters. */
	public Parser<String> ops() {
		return new Token<String>("an operator") {
			int length(Input in) {
				int n = 0;
				while (!in.atEnd() && OP_CHARS.indexOf(in.first()) >= 0) {
					in = in.drop(1);
					n++;
				}
				return n;
			}

			String value(String text) {
				return text;
			}
		};
	}

	/** A number: digits give a Long; a fraction or an exponent gives a Double. */
	public Parser<Number> number() {
		return new Token<Number>("a number") {
			int length(Input in) {
				int n = digits(in);
				if (n == 0) return 0;
				in = in.drop(n);
				// A fraction counts only when a digit follows the dot, so "3." gives Long 3 and
				// leaves the dot unread, while "3.25" has length 4.
				if (!in.atEnd() && in.first() == '.' && digits(in.drop(1)) > 0) {
					int f = 1 + digits(in.drop(1));
					n += f;
					in = in.drop(f);
				}
				if (!in.atEnd() && (in.first() == 'e' || in.first() == 'E')) {
					Input e = in.drop(1);
					// The exponent counts only if at least one digit follows the optional sign, so
					// "2e" is just 2 and "2e-3" has length 4.
					int sign = !e.atEnd() && (e.first() == '-' || e.first() == '+') ? 1 : 0;
					int d = digits(e.drop(sign));
					if (d > 0) n += 1 + sign + d;
				}
				return n;
			}

			int digits(Input in) {
				int n = 0;
				while (!in.atEnd() && Character.isDigit(in.first())) {
					in = in.drop(1);
					n++;
				}
				return n;
			}

			Number value(String text) {
				try {
					// Text with no dot and no exponent becomes a Long. "99999999999999999999"
					// overflows, throws NumberFormatException, and ends up as a failure through
					// the null.
					if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
						return Long.valueOf(text);
					}
					return Double.valueOf(text);
				} catch (NumberFormatException e) {
					return null;
				}
			}
		};
	}

	/** Length of a quoted literal at in (quote to quote, with backslash escapes), or 0. */
	private static int quoted(Input in, char q) {
		// A literal cannot span a line, and a backslash always takes the next character with it,
		// so \" does not close the literal. For "a\"b" the length is 6.
		if (in.atEnd() || in.first() != q) return 0;
		int n = 1;
		in = in.drop(1);
		while (!in.atEnd() && in.first() != q && in.first() != '\n') {
			int step = in.first() == '\\' ? 2 : 1;
			in = in.drop(step);
			n += step;
		}
		// Returns 0 when the line or the input ends before the closing quote.
		return in.atEnd() || in.first() != q ? 0 : n + 1;
	}

	private static String unescape(String body) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < body.length(); i++) {
			char c = body.charAt(i);
			// Only \n, \t and \r change meaning; any other escaped character stands for itself, so
			// \\ gives one backslash and \q gives q.
			if (c == '\\' && i + 1 < body.length()) {
				c = body.charAt(++i);
				switch (c) {
				case 'n': c = '\n'; break;
				case 't': c = '\t'; break;
				case 'r': c = '\r'; break;
				default: break;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** A character literal in single quotes. */
	public Parser<Character> charLit() {
		return new Token<Character>("a character literal") {
			int length(Input in) {
				return quoted(in, '\'');
			}

			Character value(String text) {
				String s = unescape(text.substring(1, text.length() - 1));
				// The literal must hold exactly one character after unescaping, so '' and 'ab'
				// fail while '\n' gives a newline.
				return s.length() == 1 ? s.charAt(0) : null;
			}
		};
	}

	/** A string literal in double quotes. */
	public Parser<String> stringLit() {
		return new Token<String>("a string literal") {
			int length(Input in) {
				return quoted(in, '"');
			}

			String value(String text) {
				return unescape(text.substring(1, text.length() - 1));
			}
		};
	}

	/** White space and comment lines; true when there was a comment. Never fails. */
	public Parser<Boolean> commentLines() {
		return new Parser<Boolean>() {
			@Override
			public ParseResult<Boolean> parse(Input in, FailureCollector col) {
				boolean[] comment = new boolean[1];
				// skip reports a comment through the one-element array. The result starts at in
				// and may consume nothing.
				Input next = skip(in, comment);
				return new Success<Boolean>(comment[0], in, next);
			}
		};
	}

	/** At least one white space character. */
	public Parser<String> spaces1() {
		return new Parser<String>() {
			@Override
			public ParseResult<String> parse(Input in, FailureCollector col) {
				if (in.atEnd() || !Character.isWhitespace(in.first())) {
					return failure(in, col, "a space");
				}
				// The value is always one space, however much was skipped, and the skip also takes
				// any comment lines after the first blank.
				return new Success<String>(" ", in, skipWs(in));
			}
		};
	}

	/** p, optionally. */
	public <X> Parser<Opt<X>> opt(final Parser<X> p) {
		return new Parser<Opt<X>>() {
			@Override
			public ParseResult<Opt<X>> parse(Input in, FailureCollector col) {
				ParseResult<X> r = p.parse(in, col);
				// A Fatal result is passed up unchanged. Any other failure becomes an empty Opt
				// that consumes nothing.
				if (r instanceof Fatal) {
					return ((Failure<X>) r).cast();
				}
				if (r.isFailure()) {
					return new Success<Opt<X>>(Opt.<X>empty(), in, in);
				}
				return new Success<Opt<X>>(Opt.of(((Success<X>) r).get()), in, r.getNext());
			}
		};
	}

	private <X, S> Parser<List<X>> repeat(final Parser<X> p, final Parser<S> sep, final boolean atLeastOne) {
		return new Parser<List<X>>() {
			@Override
			public ParseResult<List<X>> parse(Input in, FailureCollector col) {
				List<X> list = new ArrayList<X>();
				Input cur = in;
				while (true) {
					// before is taken ahead of the separator, so a separator with no item after it
					// can be given back.
					Input before = cur;
					if (!list.isEmpty() && sep != null) {
						ParseResult<S> s = sep.parse(cur, col);
						if (s.isFailure()) break;
						cur = s.getNext();
					}
					ParseResult<X> r = p.parse(cur, col);
					if (r instanceof Fatal) {
						return ((Failure<X>) r).cast();
					}
					// Stops on a failure, or on a success that ends where this round began, so a
					// parser that can match nothing cannot loop forever. The value of such a
					// zero-width success is still added once.
					if (r.isFailure() || r.getNext().getOffset() == before.getOffset()) {
						// rep1 and rep1Sep fail only when the very first item fails; a later
						// failure just ends the list.
						if (r.isFailure() && list.isEmpty() && atLeastOne) {
							return ((Failure<X>) r).cast();
						}
						if (!r.isFailure()) list.add(((Success<X>) r).get());
						// On a failure the position returns to before, undoing a separator already
						// read. repSep of words with "," on "a,b," gives [a, b] and leaves the
						// last "," unread.
						cur = r.isFailure() ? before : r.getNext();
						break;
					}
					list.add(((Success<X>) r).get());
					cur = r.getNext();
				}
				// With rep or repSep the list may be empty, and the success then consumes nothing.
				return new Success<List<X>>(list, in, cur);
			}
		};
	}

	/** Zero or more p. */
	public <X> Parser<List<X>> rep(Parser<X> p) {
		return repeat(p, null, false);
	}

	/** One or more p. */
	public <X> Parser<List<X>> rep1(Parser<X> p) {
		return repeat(p, null, true);
	}

	/** Zero or more p separated by sep. */
	public <X> Parser<List<X>> repSep(Parser<X> p, Parser<?> sep) {
		return repeat(p, sep, false);
	}

	/** One or more p separated by sep. */
	public <X> Parser<List<X>> rep1Sep(Parser<X> p, Parser<?> sep) {
		return repeat(p, sep, true);
	}

	/** p surrounded by optional white space and comment lines. */
	public <X> Parser<X> wspWrap(final Parser<X> p) {
		return new Parser<X>() {
			@Override
			public ParseResult<X> parse(Input in, FailureCollector col) {
				// p sees the input after the leading blanks, so the start it reports is the
				// position after them. The trailing blanks are then skipped from where p ended.
				ParseResult<X> r = p.parse(skipWs(in), col);
				if (r.isFailure()) {
					return r;
				}
				Success<X> s = (Success<X>) r;
				return new Success<X>(s.get(), s.getStart(), skipWs(s.getNext()));
			}
		};
	}

	/** p, with its failure recorded in the collector for the error report. */
	public <X> Parser<X> mark(final Parser<X> p) {
		return new Parser<X>() {
			@Override
			public ParseResult<X> parse(Input in, FailureCollector col) {
				ParseResult<X> r = p.parse(in, col);
				if (r.isFailure()) {
					// The failure of a composed parser is added to the report as well, on top of
					// whatever its inner parsers recorded.
					col.add((Failure<?>) r);
				}
				return r;
			}
		};
	}
}
