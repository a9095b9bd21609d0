/*
 * Parses a run of val declarations, each of the form "val name (: Type)? = expression", with
 * comment lines allowed before each one and after the run. The result is one Values term holding a
 * ValueDecl per declaration, in source order.
 */
package com.qualara.ae.asl.compiler.parsers;

import com.qualara.ae.asl.compiler.terms.Name;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.terms.TypeDecl;
import com.qualara.ae.asl.compiler.terms.ValueDecl;
import com.qualara.ae.asl.compiler.terms.Values;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.combparser.FailureCollector;
import com.qualara.ae.combparser.Input;
import com.qualara.ae.combparser.Opt;
import com.qualara.ae.combparser.PFunction;
import com.qualara.ae.combparser.ParseResult;
import com.qualara.ae.combparser.Parser;
import com.qualara.ae.combparser.Success;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.functional.Tuple3;

import java.util.ArrayList;
import java.util.List;

public class ValuesParser extends TermParser<Term>{


	class ValueDeclParser extends Parser<Term>{


		@Override
		public ParseResult<Term> parse(Input in, FailureCollector fail) {

		
			// spaces1 after "val" needs at least one space, so "valx = 1" is not read as val x.
			return rep(termComments().right(wspWrap(accept("val").left(spaces1()).right(termWord().or(termOps())).
					then(opt(wsAccept(":").right(new TypeDeclParser()))).left(wsAccept("=")))).then(new ExpressionParser())).
					left(termComments()).
					liftResult(new PFunction<Tuple3<List<Tuple2<Tuple2<Term,Opt<TypeDecl>>,Term>>,Input,Input>, ParseResult<Term>>(){

						@Override
						public ParseResult<Term> apply(
								Tuple3<List<Tuple2<Tuple2<Term,Opt<TypeDecl>>,Term>>, Input, Input> t) {

							List<ValueDecl> vals = new ArrayList<ValueDecl>();
							
							for(Tuple2<Tuple2<Term,Opt<TypeDecl>>, Term> valueDecl: t._1()){
								Term expr = valueDecl._2();
								// The name came from termWord or termOps, both of which build a
								// Name, so the cast holds.
								Name name = (Name)(valueDecl._1())._1();
								Opt<TypeDecl> typeTerm = (valueDecl._1())._2();
								
								ValueDecl decl = null;
								
								// The declared type is passed on only when ": Type" was written;
								// otherwise the ValueDecl is built from the name and expression
								// alone.
								if(typeTerm.isEmpty()){
									decl = new ValueDecl(name, expr);
									// Each ValueDecl is given t._2(), the input where the whole
									// run began, not where its own "val" began.
									decl.setStartInput(t._2());
								}else{
									Type declType = typeTerm.get().getType();
									decl = new ValueDecl(name, declType, expr);
									decl.setStartInput(t._2());
								}
								
								vals.add(decl);
							}
							
							Values values = new Values(vals);
							values.setStartInput(in);

							// The Success reports the inputs before and after the whole run of
							// declarations.
							return new Success(values, t._2(),t._3());
						}

					}).parse(in, fail);
					
						
	
		}
	}

	@Override
	public ParseResult<Term> parse(Input in, FailureCollector fail) {

		return mark(new ValueDeclParser()).parse(in, fail);
	}

}
