/*
 * Parses a complete ASL program: ValuesParser reads the declarations, an optional "->"-joined
 * chain of expressions forms the main stream, and trailing comment lines are consumed. The
 * declarations and the given FunctionHolder become an AslDef that is returned beside the stream.
 * Any input left unread turns the whole parse into a failure.
 */
package com.qualara.ae.asl.compiler.parsers;

import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.asl.compiler.codegen.AslDef;
import com.qualara.ae.asl.compiler.terms.Asl;
import com.qualara.ae.asl.compiler.terms.MetaProps;
import com.qualara.ae.asl.compiler.terms.Stream;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.terms.Values;
import com.qualara.ae.combparser.Failure;
import com.qualara.ae.combparser.FailureCollector;
import com.qualara.ae.combparser.Input;
import com.qualara.ae.combparser.Opt;
import com.qualara.ae.combparser.ParseResult;
import com.qualara.ae.combparser.Success;
import com.qualara.utilities.functional.Tuple2;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a whole ASL program: its value declarations, then its main stream, the members of which
 * are joined with "->" ("read(..) -> filter(..) -> write(..)"). The stream may be left out.
 */
public class AslParser extends TermParser<Asl> {

	private final FunctionHolder funcs;

	public AslParser(FunctionHolder funcs) {
		this.funcs = funcs;
	}

	@Override
	public ParseResult<Asl> parse(Input in, FailureCollector col) {
		ParseResult<Tuple2<Term, Opt<List<Term>>>> r = new ValuesParser()
				.then(opt(rep1Sep(new ExpressionParser(), wsAccept("->")))).left(commentLines()).parse(in, col);
		// A parse that stops early fails too. Its message and position come from the furthest
		// failure collected, which may lie deeper, e.g. inside an unfinished expression after the
		// last "->".
		if (!r.isFailure() && !r.getNext().atEnd()) {
			col.add(fail(r.getNext(), "a declaration or an expression"));
			r = new Failure<Tuple2<Term, Opt<List<Term>>>>(col.getFurthest().getMsg(), col.getFurthest().getNext());
		}
		if (r.isFailure()) {
			Failure<?> f = col.getFurthest() != null ? col.getFurthest() : (Failure<?>) r;
			return new Failure<Asl>(f.getMsg(), f.getNext());
		}
		Success<Tuple2<Term, Opt<List<Term>>>> s = (Success<Tuple2<Term, Opt<List<Term>>>>) r;
		Values values = (Values) s.get()._1();
		Opt<List<Term>> members = s.get()._2();
		// A program of declarations only gets an empty stream.
		Stream stream = new Stream(members.isEmpty() ? new ArrayList<Term>() : members.get());
		AslDef aslDef = new AslDef(new MetaProps(), values.getValues(), funcs);
		return new Success<Asl>(new Asl(aslDef, stream), in, s.getNext());
	}
}
