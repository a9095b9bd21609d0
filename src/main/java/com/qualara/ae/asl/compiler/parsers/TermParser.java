/*
 * Base class for term parsers. Each protected method wraps one token parser from TokenCombParser
 * so that it yields an ASL Term instead of a raw String, Number, Character or Boolean. Most go
 * through liftResult, whose tuple carries the token value, the input where it began and the input
 * after it. The Term records the start input, and the Success passes both inputs on. Subclasses
 * combine these terminals into larger grammars.
 */
package com.qualara.ae.asl.compiler.parsers;

import com.qualara.ae.asl.compiler.terms.Bool;
import com.qualara.ae.asl.compiler.terms.Chr;
import com.qualara.ae.asl.compiler.terms.Int;
import com.qualara.ae.asl.compiler.terms.Literal;
import com.qualara.ae.asl.compiler.terms.Name;
import com.qualara.ae.asl.compiler.terms.Nothing;
import com.qualara.ae.asl.compiler.terms.Real;
import com.qualara.ae.asl.compiler.terms.Str;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.terms.json.JValue;
import com.qualara.ae.combparser.FailureCollector;
import com.qualara.ae.combparser.Input;
import com.qualara.ae.combparser.PFunction;
import com.qualara.ae.combparser.ParseResult;
import com.qualara.ae.combparser.Parser;
import com.qualara.ae.combparser.Success;
import com.qualara.ae.combparser.TokenCombParser;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.functional.Tuple3;

/**
 * A TermParser extends TokenCombParser and adds terminal parsers.
 */
public abstract class TermParser<T> extends TokenCombParser<T>{
	
	/**
	 * Being protected, the constructor lets only subclasses create instances.
	 */
	protected TermParser(){}
	
	private Literal numberToValue(Number number){
		
        // Integer and Long become Int, and any other Number becomes Real, so 3 gives Int(3) and
        // 2.5 gives Real(2.5).
        if(number instanceof Long || number instanceof Integer)
        	return new Int( number.longValue() );
        else
        	return new Real( number.doubleValue() );
	}
	
	/*
	 * Term Parsers
	 * 
	 * (number: <number>) 
	 */
	
	/**
	 * number: <number>
	 * @return
	 */
	protected Parser<Term> termNumber(){
		return this.number().liftResult(new PFunction<Tuple3<Number,Input,Input>, ParseResult<Term>>(){

			@Override
			public ParseResult<Term> apply(Tuple3<Number, Input, Input> t) {
				return new Success(numberToValue(t._1()).setStartInput(t._2()), t._2(), t._3());
			}
		});	
	}
	
	
	/**
	 * (word: <string>)
	 * @return
	 */
	protected Parser<Term> termWord(){
		
		// The word parser and its lift are built afresh on each parse call, rather than once when
		// termWord is called.
		return new Parser<Term>(){

			@Override
			public ParseResult<Term> parse(Input in, FailureCollector col) {
				return word().liftResult(new PFunction<Tuple3<String,Input,Input>, ParseResult<Term>>(){

					@Override
					public ParseResult<Term> apply(Tuple3<String, Input, Input> t) {
						String name = t._1();
						return new Success(new Name(name).setStartInput(t._2()), t._2(), t._3());
					}
					
				}).parse(in, col);
			}
			
		};
	}
	
	/**
	 * (ops: <string>)
	 * @return
	 */
	protected Parser<Term> termOps(){
		return ops().liftResult(new PFunction<Tuple3<String,Input,Input>, ParseResult<Term>>(){

			@Override
			public ParseResult<Term> apply(Tuple3<String, Input, Input> t) {
				return new Success(new Name(t._1()).setStartInput(t._2()), t._2(), t._3());
			}
		});
	}
	
	protected Parser<Term> termFuncName(){
		
		Parser<Term> name = termWord().or(termOps());

		// The qualified form is tried first; if the bare name came first it would match "math"
		// alone and leave ":max" unparsed. For "math:max", the two Names join into
		// Name("math:max"), placed at the prefix's start.
		return wspWrap(name.left(accept(":")).then(name)).lift(new PFunction<Tuple2<Term,Term>, Term>(){

			@Override
			public Term apply(Tuple2<Term, Term> t) {
				Name prefix = (Name)t._1();
				return new Name(prefix.getValue() +":" + ((Name)t._2()).getValue()).setStartInput(prefix.getStartInput());
			}
			
		})
		.or(wspWrap(name));
	}


	/**
	 * char literal
	 * @return
	 */
	protected Parser<Term> termChar(){
		return charLit().liftResult(new PFunction<Tuple3<Character,Input,Input>, ParseResult<Term>>(){

			@Override
			public ParseResult<Term> apply(Tuple3<Character, Input, Input> t) {
				return new Success(new Chr(t._1()).setStartInput(t._2()), t._2(), t._3());
			}
		
		});
	}
	
	/**
	 * arg name
	 * 
	 * @return
	 */
	protected Parser<Term> termArgName(){
		
		// Gives the same result as termWord, a Name at the token start, but the parser is built
		// once when this method is called.
		return word().liftResult(new PFunction<Tuple3<String,Input,Input>, ParseResult<Term>>(){

			@Override
			public ParseResult<Term> apply(Tuple3<String, Input, Input> t) {
				return new Success(new Name(t._1()).setStartInput(t._2()), t._2(), t._3());
			}
		});
		
	}
	
	/**
	 * String literal
	 * @return
	 */
	protected Parser<Term> termStrLit(){
		
		return stringLit().liftResult(new PFunction<Tuple3<String,Input,Input>, ParseResult<Term>>(){

			@Override
			public ParseResult<Term> apply(Tuple3<String, Input, Input> t) {
				return new Success(new Str(t._1()).setStartInput(t._2()), t._2(), t._3());
			}
		});
	}
	
	/**
	 * Parser: Boolean value
	 * @return
	 */
	protected Parser<Term> termBoolLit(){
		
		// Boolean.valueOf turns the matched text into the value, so "true" gives Bool(true) and
		// "false" gives Bool(false).
		return accept("true").or(accept("false")).liftResult(new PFunction<Tuple3<String,Input,Input>, ParseResult<Term>>(){

			@Override
			public ParseResult<Term> apply(Tuple3<String, Input, Input> t) {
				return new Success(new Bool(Boolean.valueOf(t._1())).setStartInput(t._2()), t._2(), t._3());
			}
		});
	}
	
	/**
	 * A parser for a JSON string.
	 * @return
	 */
	protected Parser<Term> termJson(){
		return new Parser<Term>(){

			@Override
			public ParseResult<Term> parse(Input in, FailureCollector col) {
				
				// A JValue already is a Term, so the lift only widens the result type.
				return new JsonParser().lift(new PFunction<JValue, Term>(){

					@Override
					public Term apply(JValue t) {
						return t;
					}
				}).parse(in, col);
			}
			
		};
	}
	
	protected Parser<Term> termAccept(final String seq){
		
		return new Parser<Term>(){

			@Override
			public ParseResult<Term> parse(Input in, FailureCollector col) {
				
				// The Str holds the string that wsAccept yields for seq, placed at the token
				// start.
				return wsAccept(seq).liftResult(new PFunction<Tuple3<String,Input,Input>, ParseResult<Term>>(){

					@Override
					public ParseResult<Term> apply(Tuple3<String, Input, Input> t) {
						return new Success(new Str(t._1()).setStartInput(t._2()), t._2(), t._3());
					}
				}).parse(in, col);
			}	
		};
	}
	
	protected Parser<Term> termNothing(){
		
		return new Parser<Term>(){

			@Override
			public ParseResult<Term> parse(Input in, FailureCollector col) {
				
				// An underscore yields a Nothing, placed at the input this parser was called with.
				return accept("_").lift(new PFunction<String, Term>(){

					@Override
					public Term apply(String t) {
						return new Nothing().setStartInput(in);
					}
				}).parse(in, col);
			}
		};
	}
	
	/**
	 * Parses comment lines and wraps the resulting boolean in a Bool term.
	 * 
	 * 
	 * @return
	 */
	protected Parser<Term> termComments(){
				
		// The Bool only carries the result of commentLines; unlike the other terminals, it is
		// given no start input.
		return commentLines().lift(new PFunction<Boolean, Term>(){

			@Override
			public Term apply(Boolean t) {				
				return new Bool(t);
			}
			
		});
	}
	
}
