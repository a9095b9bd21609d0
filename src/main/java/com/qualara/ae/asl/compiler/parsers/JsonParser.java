/*
 * Parses a JSON object from the program text into a JValue by building parser combinators on
 * demand. parse runs object(), which reads "{", comma-separated pairs of a string name, ":" and a
 * value, and "}", then folds the pairs into a JObject. value() tries object, array, string,
 * number, true, false and null in that order, and arrays call value() again for their elements.
 * Each method returns a new Parser that assembles its combinator chain only inside parse, so the
 * mutual recursion between object() and value() does not loop while parsers are being built.
 */
package com.qualara.ae.asl.compiler.parsers;

import com.qualara.ae.asl.compiler.terms.json.JArray;
import com.qualara.ae.asl.compiler.terms.json.JObject;
import com.qualara.ae.asl.compiler.terms.json.JValue;
import com.qualara.ae.combparser.FailureCollector;
import com.qualara.ae.combparser.Input;
import com.qualara.ae.combparser.PFunction;
import com.qualara.ae.combparser.ParseResult;
import com.qualara.ae.combparser.Parser;
import com.qualara.utilities.functional.Tuple2;

import java.util.List;

/**
 * Parses a JSON object: { "name": value, ... }, where a value is a string, a number, true,
 * false, null, an object or an array.
 */
public class JsonParser extends TermParser<JValue> {

	private Parser<JObject> object() {
		return new Parser<JObject>() {
			@Override
			public ParseResult<JObject> parse(Input in, FailureCollector col) {
				// right keeps only what follows "{" and left drops the closing "}", so the lifted
				// function receives just the list of (name, value) pairs.
				return wsAccept("{").right(repSep(stringLit().left(wsAccept(":")).then(value()), wsAccept(",")))
						.left(wsAccept("}")).lift(new PFunction<List<Tuple2<String, Object>>, JObject>() {
							public JObject apply(List<Tuple2<String, Object>> fields) {
								JObject o = new JObject();
								for (Tuple2<String, Object> f : fields) {
									// A repeated name keeps its first position in the field order
									// but takes the later value, because JObject stores fields in
									// a LinkedHashMap.
									o.put(f._1(), f._2());
								}
								return o;
							}
						}).parse(in, col);
			}
		};
	}

	private Parser<Object> value() {
		return new Parser<Object>() {
			@Override
			public ParseResult<Object> parse(Input in, FailureCollector col) {
				// The array parser is built inside parse, so its recursive value() call runs only
				// while input is being read.
				Parser<Object> array = wsAccept("[").right(repSep(value(), wsAccept(","))).left(wsAccept("]"))
						.lift(new PFunction<List<Object>, Object>() {
							public Object apply(List<Object> values) {
								JArray a = new JArray();
								for (Object v : values) {
									a.add(v);
								}
								return a;
							}
						});
				// Alternatives are tried left to right, and each is lifted to Object so that all
				// share one result type; the literal null becomes a Java null that JObject and
				// JArray store as is.
				return object().<Object>lift(o -> o).or(array).or(stringLit().<Object>lift(s -> s))
						.or(number().<Object>lift(n -> n)).or(wsAccept("true").<Object>lift(s -> Boolean.TRUE))
						.or(wsAccept("false").<Object>lift(s -> Boolean.FALSE)).or(wsAccept("null").<Object>lift(s -> null))
						.parse(in, col);
			}
		};
	}

	@Override
	public ParseResult<JValue> parse(Input in, FailureCollector col) {
		return object().lift(new PFunction<JObject, JValue>() {
			public JValue apply(JObject o) {
				// in is the input handed to parse, so the new term records the position where the
				// object began.
				return (JValue) new JValue(o).setStartInput(in);
			}
		}).parse(in, col);
	}
}
