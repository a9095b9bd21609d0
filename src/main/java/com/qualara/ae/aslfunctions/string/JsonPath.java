/*
 * Implements a curried two-argument ASL string function: applying it to a JSON path expression
 * gives a one-argument function that evaluates that path against a JSON text with the Jayway
 * library and returns the match as a string. Map and List results are serialized back to JSON
 * through a static provider, which is created once when the class loads. Other results are
 * converted with toString. Null inputs, null results and any evaluation failure all give null, and
 * failures are logged.
 */
package com.qualara.ae.aslfunctions.string;

import com.jayway.jsonpath.spi.json.JsonProvider;
import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.StringType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.utilities.i18n.LocMsg;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JsonPath extends FunctionDef
{
	private static final Logger log = LogManager.getLogger (JsonPath.class);
	/**
	 * Boxed primitive classes plus Void, looked up by isWrapperType.
	 */
	private static final Set<Class> WRAPPER_TYPES = new HashSet<Class> (Arrays.asList (Boolean.class, Character.class, Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class, Void.class));
	private static JsonProvider provider;

	static {
		// Because Throwable is caught, errors as well as exceptions from the factory make the
		// class fall back to JsonPathProvider.
		try {
			provider = JsonProviderFactory.createProvider ();
		} catch (Throwable t) {
			provider = new JsonPathProvider ();
		}
	}

	private static boolean isWrapperType (Class clazz)
	{
		return WRAPPER_TYPES.contains (clazz);
	}

	public JsonPath ()
	{
	}

	public String getName ()
	{
		return "jsonPath";
	}

	public FunctionType getType ()
	{
		// The type is String -> (String -> String): the path comes first, and the result is a
		// function from the source text to a string.
		return new FunctionType (StringType.get (), new FunctionType (StringType.get (), StringType.get ()));
	}

	@Override
	public Object apply (Object value) throws EvaluationException
	{
		// Captured so that the returned inner function can use the path when it later receives the
		// source text.
		final Object jsonPath = value;

		return new FunctionDef ()
		{
			public FunctionType getType ()
			{
				return new FunctionType (StringType.get (), StringType.get ());
			}

			@Override
			public Object apply (Object value) throws EvaluationException
			{
				final Object sourceString = value;

				// Null arguments are answered before the type checks, so a null never produces an
				// UNEXPECTED_TYPE error.
				if ((jsonPath == null) || (sourceString == null)) {
					return null;
				}

				if ((jsonPath == null) || (sourceString == null)) {
					return null;
				}

				// These checks sit outside the try, so type errors reach the caller instead of
				// being logged and turned into null.
				if (!(sourceString instanceof String)) {
					throw new EvaluationException (new LocMsg (AslCompilerMessages.UNEXPECTED_TYPE, new Object[] { sourceString }));
				}

				if (!(jsonPath instanceof String)) {
					throw new EvaluationException (new LocMsg (AslCompilerMessages.UNEXPECTED_TYPE, new Object[] { jsonPath }));
				}

				try {
					// The path is compiled again on each call, and read parses the source text
					// itself.
					Object result = com.jayway.jsonpath.JsonPath.compile ((String) jsonPath).read ((String) sourceString);

					if (result == null) {
						return null;
					}

					if ((result instanceof java.util.Map) || (result instanceof java.util.List)) {
						// We must map an internal data structure back to a JSON string
						return provider.toJson (result);
					}

					// A scalar such as the number 42 comes back as "42".
					return result.toString ();
				} catch (Throwable t) {
					if (log.isEnabled (Level.ERROR)) {
						log.error ("Cannot process JSON path expression", t);
					}

					return null;
				}
			}
		};
	}
}
