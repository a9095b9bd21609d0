/*
 * Parses a bracketed, comma-separated sequence of terms into a TList, using the element parser
 * given to the constructor. The TList records the input where the bracket parse began.
 */
package com.qualara.ae.asl.compiler.parsers;

import com.qualara.ae.asl.compiler.terms.TList;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.combparser.FailureCollector;
import com.qualara.ae.combparser.Input;
import com.qualara.ae.combparser.PFunction;
import com.qualara.ae.combparser.ParseResult;
import com.qualara.ae.combparser.Parser;

import java.util.List;

public class ListParser extends TermParser<Term> {

	private Parser<Term> parser;

	public ListParser(Parser<Term> parser){
		this.parser = parser;
	}

	@Override
	public ParseResult<Term> parse(Input in, FailureCollector col) {
		return wsAccept("[").right(repSep(parser, wspWrap(wsAccept(",")))).left(wsAccept("]"))
				.lift(new PFunction<List<Term>, Term>() {

					@Override
					public Term apply(List<Term> t) {
						// toArray with a zero-length array returns a new array sized to the list.
						return new TList(t.toArray(new Term[0])).setStartInput(in);
					}
					
				}).parse(in, col);
	}

	
	

}
