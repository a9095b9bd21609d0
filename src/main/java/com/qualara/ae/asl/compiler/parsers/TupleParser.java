/*
 * Parses a parenthesised, comma-separated list of expressions, using the parser given to the
 * constructor.
 */
package com.qualara.ae.asl.compiler.parsers;

import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.terms.Tuple;
import com.qualara.ae.combparser.FailureCollector;
import com.qualara.ae.combparser.Input;
import com.qualara.ae.combparser.PFunction;
import com.qualara.ae.combparser.ParseResult;
import com.qualara.ae.combparser.Parser;

import java.util.List;

/**
 * A parser for a Tuple.  Tuple is a fixed length sequence of values.
 * 
 */
public class TupleParser extends TermParser<Term>{

	private Parser<Term> expParser;

	public TupleParser(Parser<Term> expParser){
		this.expParser = expParser;
	}

	@Override
	public ParseResult<Term> parse(Input in, FailureCollector col) {

		// Parse "(", ... expressions ..., ")"  =>  Tuple
		return wsAccept("(").right(repSep(expParser, wspWrap(wsAccept("," )))).left(wsAccept(")")).
				lift(new PFunction<List<Term>, Term>(){

					@Override
					public Term apply(List<Term> t) {

						// A single element is returned as is, so "(x)" is plain grouping and gives
						// x. Other counts give a Tuple; for example, "(1, 2)" gives a two-element
						// Tuple.
						if(t.size()==1)
							return t.get(0);
						else
							return new Tuple(t.toArray(new Term[0])).setStartInput(in);
					}

				}).parse(in, col);

	}


}
