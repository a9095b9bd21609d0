/*
 * Parses a lambda of the form param => body into a Lambda term. The parameter can be "()", a bare
 * word or operator name, or a name in parentheses with an optional ": Type". The inner LambdaExp
 * does the parsing and builds the Lambda. normalizeTypeDecl then walks the chain of directly
 * nested lambdas and makes parameters whose TypeParam types share a name share one Type object.
 * The outer parse runs LambdaExp through mark.
 */
package com.qualara.ae.asl.compiler.parsers;

import com.qualara.ae.asl.compiler.terms.Arg;
import com.qualara.ae.asl.compiler.terms.Lambda;
import com.qualara.ae.asl.compiler.terms.Name;
import com.qualara.ae.asl.compiler.terms.Nothing;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.terms.TypeDecl;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeParam;
import com.qualara.ae.combparser.FailureCollector;
import com.qualara.ae.combparser.Input;
import com.qualara.ae.combparser.Opt;
import com.qualara.ae.combparser.PFunction;
import com.qualara.ae.combparser.ParseResult;
import com.qualara.ae.combparser.Parser;
import com.qualara.utilities.functional.Tuple2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A LambdaParser parses a Lambda expression.  
 */

public class LambdaParser extends TermParser<Term>{
	/*
	 * Helper 
	 */
	class LambdaExp extends TermParser<Term>{

		@Override
		public ParseResult<Term> parse(Input in, FailureCollector fail) {

			/*
			 * either,
			 * "(", name(:Type)? or symbol_name, ")"  =>  Arg(name)
			 * or
			 * ()    =>  Nothing()
			 */

			Parser<Term> typedTerm =  wsAccept("(").right(termWord().or(termOps()).then(opt(wsAccept(":").right(new TypeDeclParser())))).
					                  left(wsAccept(")")).
					                  lift(new PFunction<Tuple2<Term,Opt<TypeDecl>>, Term>(){

						@Override
						public Term apply(Tuple2<Term, Opt<TypeDecl>> t) {

							// The cast holds because this alternative only takes termWord or
							// termOps, and both of them build a Name.
							String argName = ((Name)t._1()).getValue();
							Opt<TypeDecl> typeDecl = t._2();

							if(!typeDecl.isEmpty()){
								Type type = typeDecl.get().getType();
								return new Arg(argName, type).setStartInput(in);
							}

							// With no ": Type" written, the Arg is built from its name alone.
							return new Arg(argName).setStartInput(in);
						}


					}).or(wsAccept("(").left(wsAccept(")")).
							lift(new PFunction<String, Term>(){

								@Override
								public Term apply(String t) {
									return new Nothing();
								}

							}));


			/*
			 * typedTerm or a bare operator or word name
			 */
			Parser<Term> param = typedTerm.or(termOps()).or(termWord());

			// Every parameter form must be followed by "=>" and a full expression, so a name with
			// no arrow makes this whole parser fail.
			ParseResult<Term> paramRep = param.left(wsAccept("=>")).
					then(new ExpressionParser()).
					lift(new PFunction<Tuple2<Term,Term>, Term>(){

						@Override
						public Term apply(Tuple2<Term, Term> t) {

							Term decl = t._1();
							Arg param = null;
							// A "()" parameter gives a Lambda with no parameter, and that Lambda
							// is returned without normalizeTypeDecl.
							if(decl instanceof Nothing){
								return new Lambda(t._2()).setStartInput(in);
							}else if(decl instanceof Arg){
								param = (Arg)decl;
							}else{
								// Only a bare word or operator reaches this branch, and it becomes
								// an untyped Arg; for example, "x => x" gives Arg("x").
								param = new Arg(((Name)decl).getValue());
							}

							return normalizeTypeDecl(new Lambda(param, t._2())).setStartInput(in);
						}

					}).parse(in, fail);

			return paramRep;
		}

	}  // end of class LambdaExp

	
	/**
	 * Parameters whose types have the same name end up sharing the first one's Type object. For
	 * "(a: T) => (b: T) => ...", when both types are TypeParams, b's type is set to a's. The
	 * Lambda is changed in place and returned.
	 */
	private Lambda normalizeTypeDecl(Lambda l){
		List<Arg> args = getArgs(l);
		Map<String,Arg> map = new HashMap<String,Arg>();
		for(Arg arg: args){
			String name = arg.getType().getName();
			Arg bound = map.get(name);
			if(bound == null){
				map.put(name, arg);
			}else{
				arg.setType(bound.getType());
			}
		}
		return l;
	}

	/**
	 * Walks down the chain of nested lambdas. It stops at the first parameter whose type is not a
	 * TypeParam, at a lambda with no parameter, or at the first body that is not a Lambda.
	 */
	private List<Arg> getArgs(Lambda l){

		List<Arg> args = new ArrayList<Arg>();

		// A null type fails instanceof, so an untyped parameter ends the walk just as a concrete
		// type does.
		if(l.getParam() != null && l.getParam().getType() instanceof TypeParam){
			args.add(l.getParam());
			Term exp = l.getExpression();
			if(exp instanceof Lambda){
				args.addAll(getArgs((Lambda)exp));
			}
		}
		return args;
	}
	

			
	@Override
	public ParseResult<Term> parse(Input in, FailureCollector fail) {
		
		ParseResult<Term> r = mark(new LambdaExp()).parse(in, fail);
		return r;
	}


}
