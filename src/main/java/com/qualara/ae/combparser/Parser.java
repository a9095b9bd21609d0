package com.qualara.ae.combparser;

import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.functional.Tuple3;

/**
 * A parser combinator: parses a T from an Input. Combinators build bigger parsers from smaller ones.
 */
public abstract class Parser<T> {

	public abstract ParseResult<T> parse(Input in, FailureCollector col);

	/**
	 * This parser, or p from the same input when this one fails (a Fatal failure is final).
	 */
	public Parser<T> or(final Parser<T> p) {
		final Parser<T> self = this;
		return new Parser<T>() {
			@Override
			public ParseResult<T> parse(Input in, FailureCollector col) {
				ParseResult<T> r = self.parse(in, col);
				if (r.isFailure() && !(r instanceof Fatal)) {
					return p.parse(in, col);
				}
				return r;
			}
		};
	}

	/**
	 * This parser followed by p; both results are kept.
	 */
	public <U> Parser<Tuple2<T, U>> then(final Parser<U> p) {
		final Parser<T> self = this;
		return new Parser<Tuple2<T, U>>() {
			@Override
			public ParseResult<Tuple2<T, U>> parse(Input in, FailureCollector col) {
				ParseResult<T> r1 = self.parse(in, col);
				if (r1.isFailure()) {
					return ((Failure<T>) r1).cast();
				}
				ParseResult<U> r2 = p.parse(r1.getNext(), col);
				if (r2.isFailure()) {
					return ((Failure<U>) r2).cast();
				}
				return new Success<Tuple2<T, U>>(new Tuple2<T, U>(((Success<T>) r1).get(), ((Success<U>) r2).get()), in, r2.getNext());
			}
		};
	}

	/**
	 * This parser followed by p; only this parser's result is kept.
	 */
	public Parser<T> left(final Parser<?> p) {
		return then(p).lift(new PFunction<Tuple2<T, ?>, T>() {
			public T apply(Tuple2<T, ?> t) {
				return t._1();
			}
		});
	}

	/**
	 * This parser followed by p; only p's result is kept.
	 */
	public <U> Parser<U> right(final Parser<U> p) {
		return then(p).lift(new PFunction<Tuple2<T, U>, U>() {
			public U apply(Tuple2<T, U> t) {
				return t._2();
			}
		});
	}

	/**
	 * Transforms the result of a successful parse.
	 */
	public <U> Parser<U> lift(final PFunction<? super T, U> f) {
		final Parser<T> self = this;
		return new Parser<U>() {
			@Override
			public ParseResult<U> parse(Input in, FailureCollector col) {
				ParseResult<T> r = self.parse(in, col);
				if (r.isFailure()) {
					return ((Failure<T>) r).cast();
				}
				Success<T> s = (Success<T>) r;
				return new Success<U>(f.apply(s.get()), s.getStart(), s.getNext());
			}
		};
	}

	/**
	 * Turns a successful parse, given as (value, start input, next input), into another result.
	 */
	public <U> Parser<U> liftResult(final PFunction<Tuple3<T, Input, Input>, ParseResult<U>> f) {
		final Parser<T> self = this;
		return new Parser<U>() {
			@Override
			public ParseResult<U> parse(Input in, FailureCollector col) {
				ParseResult<T> r = self.parse(in, col);
				if (r.isFailure()) {
					return ((Failure<T>) r).cast();
				}
				Success<T> s = (Success<T>) r;
				return f.apply(new Tuple3<T, Input, Input>(s.get(), s.getStart(), s.getNext()));
			}
		};
	}
}
