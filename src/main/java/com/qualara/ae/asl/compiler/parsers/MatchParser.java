package com.qualara.ae.asl.compiler.parsers;

import com.qualara.ae.asl.compiler.terms.Case;
import com.qualara.ae.asl.compiler.terms.Conditional;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.combparser.FailureCollector;
import com.qualara.ae.combparser.Input;
import com.qualara.ae.combparser.PFunction;
import com.qualara.ae.combparser.ParseResult;
import com.qualara.ae.combparser.Success;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.functional.Tuple3;

import java.util.List;

public class MatchParser extends TermParser<Term> {

	@Override
	public ParseResult<Term> parse(final Input in, FailureCollector col) {

		/*
		 * "match" "{" case+ "}"  =>  Conditional(cases)
		 */
		
		
		ParseResult<Term> r = mark(wsAccept("match").then(wsAccept("{")).right(wspWrap(rep1(new CaseExp())))).left(wsAccept("}")).liftResult(new PFunction<Tuple3<List<Case>, Input, Input>, ParseResult<Term>>(){

			// rep1 requires at least one case, so "match {}" fails. The two inputs from liftResult
			// pass straight through to Success.
			@Override
			public ParseResult<Term> apply(Tuple3<List<Case>, Input, Input> t) {

				Case[] cases = t._1().toArray(new Case[0]);
				// The Conditional starts at the position before "match".
				return new Success(new Conditional(cases).setStartInput(in), t._2(), t._3());
				
			}
			
		}).parse(in, col);		
	
		return r;
	}
	
	// scrutinee: an expression or "_"
	// body: an expression
	class CaseExp extends TermParser<Case>{

		/**
		 * The scrutinee is tried as an expression first. "_" is reached only when that fails, and
		 * it arrives as a Nothing, which matches always.
		 */
		@Override
		public ParseResult<Case> parse(Input in, FailureCollector col) {
			/*
			 * ws(case) ExpressionParser or _ ws("=>") ExpressionParser
			 */
			
			ParseResult<Case> p = wsAccept("case").right(new ExpressionParser(true).or(wspWrap(termNothing()))).left(wsAccept("=>")).then(wspWrap((new ExpressionParser()))).
			lift(new PFunction<Tuple2<Term, Term>, Case>(){

				@Override
				public Case apply(Tuple2<Term, Term> t) {
					
					Case c =  new Case(t._1(), t._2());
					c.setStartInput(in);
					return c;
				}
					
			}).parse(in, col);
			
			return p;
		}
		
	}
}
