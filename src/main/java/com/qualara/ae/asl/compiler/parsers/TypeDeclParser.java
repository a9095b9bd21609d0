package com.qualara.ae.asl.compiler.parsers;

import com.qualara.ae.asl.compiler.terms.Name;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.terms.TypeDecl;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.NothingType;
import com.qualara.ae.asl.compiler.types.RecordType;
import com.qualara.ae.asl.compiler.types.TupleType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.combparser.FailureCollector;
import com.qualara.ae.combparser.Input;
import com.qualara.ae.combparser.Opt;
import com.qualara.ae.combparser.PFunction;
import com.qualara.ae.combparser.ParseResult;
import com.qualara.ae.combparser.Parser;
import com.qualara.utilities.functional.Tuple2;

import java.util.ArrayList;
import java.util.List;

/**
 * A TypeDeclParser parses a type declaration.
 *
 */

public class TypeDeclParser extends TermParser<TypeDecl> {



	/**
	 * A word gives a named TypeDecl, and "()" gives the Nothing type.
	 */
	class TypeLiteralParser extends TermParser<TypeDecl>{

		@Override
		public ParseResult<TypeDecl> parse(Input in, FailureCollector fail) {

			return termWord().lift(new PFunction<Term, TypeDecl>(){

				@Override
				public TypeDecl apply(Term t) {

					return new TypeDecl(((Name)t).getValue());
				}
			}).or(wsAccept("(").left(wsAccept(")")).lift(new PFunction<String, TypeDecl>(){

				@Override
				public TypeDecl apply(String t) {
					return new TypeDecl(NothingType.get());
				}
				
			})).parse(in, fail);

		}
	}

	/*
	 * TypeDecl: "[" & e & "]"
	 */
	class ListTypeParser extends TermParser<TypeDecl>{

		@Override
		public ParseResult<TypeDecl> parse(Input in, FailureCollector fail) {

			// The element goes through the full TypeDeclParser, so "[[Int]]" gives a list of
			// lists.
			return wsAccept("[").right(new TypeDeclParser()).left(wsAccept("]")).
					lift(new PFunction<TypeDecl, TypeDecl>(){

						@Override
						public TypeDecl apply(TypeDecl t) {
							
							return new TypeDecl(new ListType(t.getType()));
						}

					}).parse(in, fail);
		}

	}


	/*
	 * Tuple Type: "(" & decl & [("," & decl)]* & ")" 
	 */
	class TupleTypeParser extends TermParser<TypeDecl>{

		@Override
		public ParseResult<TypeDecl> parse(Input in, FailureCollector fail) {

			// rep1Sep needs at least one element. "()" fails here and falls through to
			// TypeLiteralParser. "(A)" never gets here, as the grouping alternative takes it first.
			return wsAccept("(").right(rep1Sep(new TypeDeclParser(), wspWrap(wsAccept(",")))).
					left(wsAccept(")")).
					lift(new PFunction<List<TypeDecl> , TypeDecl>(){

						@Override
						public TypeDecl apply(List<TypeDecl> t) {

							Type[] types = new Type[t.size()];
							for(int i = 0; i < types.length; i++)
								types[i] = t.get(i).getType();

							return new TypeDecl(new TupleType(types));
						}

					}).parse(in, fail);
		}

	}

	/*
	 * Record Type: "Record" & "{" & [name & ":" & decl & ("," & name & ":" & decl)*] & "}"
	 */
	public class RecordTypeParser extends TermParser<TypeDecl>{

		@Override
		public ParseResult<TypeDecl> parse(Input in, FailureCollector col) {

			// Field names are string literals, not words, as in Record {"a": Int}.
			Parser<Tuple2<String, TypeDecl>> recFieldParser = stringLit().left(wsAccept(":")).
					                                          then(new TypeDeclParser());

			Parser<TypeDecl> recStruct = wsAccept("Record").right(wsAccept("{")).
					right(repSep(recFieldParser, wspWrap(accept(",")))).
					left(wsAccept("}")).
					lift(new PFunction<List<Tuple2<String, TypeDecl>>, TypeDecl>(){

						@Override
						public TypeDecl apply(List<Tuple2<String, TypeDecl>> t) {

							// "Record {}" uses the no-argument RecordType. Otherwise fields keep
							// the order in which they are written.
							if(t.isEmpty())
								return new TypeDecl(new RecordType());
							
							List<RecordType.FieldType> fields = new ArrayList<RecordType.FieldType>();
							for(Tuple2<String, TypeDecl> f: t)
								fields.add(new RecordType.FieldType(f._1(), f._2().getType()));
							
							return new TypeDecl(new RecordType(fields));
						}

					});

			return recStruct.parse(in, col);
		}


	}

	/**
	 * The order of alternatives matters. RecordTypeParser comes before TypeLiteralParser, whose
	 * word alternative could otherwise take "Record" as a plain type name. Grouping comes before
	 * TupleTypeParser, so "(A)" is A and a tuple has at least two elements. The right side of "=>"
	 * is a full declaration, so "A => B => C" groups as A => (B => C).
	 */
	@Override
	public ParseResult<TypeDecl> parse(Input in, FailureCollector col) {
		/*
		 * 
		 * Type Decl: Ident | Structure
		 * 
		 * Type Decl => Type Decl
		 * 
		 */

		return new ListTypeParser().or(wsAccept("(").right(new TypeDeclParser()).left(wsAccept(")"))).or(new TupleTypeParser()).or(new  RecordTypeParser()).or(new TypeLiteralParser()).then(opt(wsAccept("=>").right(new TypeDeclParser()))).
				lift(new PFunction<Tuple2<TypeDecl,Opt<TypeDecl>>, TypeDecl>(){

					@Override
					public TypeDecl apply(Tuple2<TypeDecl, Opt<TypeDecl>> t) {

						Opt<TypeDecl> second = t._2();
						
						TypeDecl first = t._1();
						if(second.isEmpty())
							return first;

						return new TypeDecl(new FunctionType(first.getType(), second.get().getType()));
					}
					
				}).parse(in, col);

	}

}
