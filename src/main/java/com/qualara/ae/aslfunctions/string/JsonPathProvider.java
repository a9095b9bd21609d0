/*
 * A Jayway JsonProvider built on the IBM JSON4J classes. The parse methods go through JSON.parse
 * and wrap any failure in InvalidJsonException. New lists and maps are JSONArray and JSONObject,
 * and toJson serializes those types back to text. Type tests use the java.util List and Map
 * interfaces, and toList and toMap cast only after such a test passes. Mode records a slack or
 * strict setting, which defaults to SLACK and can be read through getMode.
 */
package com.qualara.ae.aslfunctions.string;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.jayway.jsonpath.InvalidJsonException;
import com.jayway.jsonpath.spi.json.JsonProvider;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.SerializationUtils;

public class JsonPathProvider implements JsonProvider
{
	public enum Mode
	{
		SLACK (-1),
		STRICT (1);

		private final int mode_;

		Mode (int mode)
		{
			this.mode_ = mode;
		}

		public int intValue ()
		{
			return this.mode_;
		}

		/**
		 * Maps -1 to SLACK and 1 to STRICT, the reverse of intValue, and rejects any other value.
		 * Because it is an instance method, a constant is needed to call it.
		 */
		public Mode parse (int mode)
		{
			if (mode == -1) {
				return SLACK;
			} else if (mode == 1) {
				return STRICT;
			} else {
				throw new IllegalArgumentException ("Mode " + mode + " not supported");
			}
		}
	}

	/**
	 * Set only by the constructors; the no-argument constructor supplies SLACK.
	 */
	private Mode mode = null;

	public JsonPathProvider ()
	{
		this (Mode.SLACK);
	}

	public JsonPathProvider (Mode mode)
	{
		this.mode = mode;
	}


	public boolean isArray (Object obj)
	{
		return false;
	}

	public List<Object> createList ()
	{
		return new JSONArray ();
	}


	public Object createArray ()
	{
		return null;
	}

	@Override
	public Map<String, Object> createMap ()
	{
		return new JSONObject ();
	}

	public Mode getMode ()
	{
		return this.mode;
	}

	public Object parse (String json) throws InvalidJsonException
	{
		try {
			return JSON.parse (json);
		} catch (Exception ex) {
			throw new InvalidJsonException (ex);
		}
	}

	public Object parse (Reader reader) throws InvalidJsonException
	{
		try {
			return JSON.parse (reader);
		} catch (Exception ex) {
			throw new InvalidJsonException (ex);
		}
	}

	public Object parse (InputStream stream) throws InvalidJsonException
	{
		try {
			return JSON.parse (stream);
		} catch (Exception ex) {
			throw new InvalidJsonException (ex);
		}
	}

	public Object parse (byte[] json)
	{
		return null;
	}

	public Object parse (InputStream jsonStream, String charset)
			throws InvalidJsonException
	{
		return null;
	}

	@Override
	public String toJson (Object o)
	{
		if (o == null) {
			return null;
		}

		try {
			// A Map must actually be a JSONObject and a List a JSONArray, or the failed cast lands
			// in the catch and gives null. A String is returned unchanged, and any other type
			// gives null.
			return o instanceof java.util.Map ? ((JSONObject) o).serialize () : (o instanceof java.util.List ? ((JSONArray) o).serialize () : (o instanceof String ? (String) o : null));
		} catch (Throwable t) {
			// Ignore
		}

		return null;
	}

	/**
	 * Makes a deep copy by a serialization round trip, so only Serializable values can be copied.
	 */
	public Object clone (Object obj)
	{
		if (obj instanceof Serializable) {
			return SerializationUtils.clone ((Serializable) obj);
		} else {
			throw new IllegalArgumentException ();
		}
	}

	public Object getArrayIndex (Object obj, int idx, boolean shouldUnwrap)
	{
		return obj;
	}

	public Object getArrayIndex (Object obj, int idx)
	{
		return obj;
	}

	public Object getMapValue (Object map, String key)
	{
		// Goes through toMap, so a non-map argument raises IllegalArgumentException.
		return this.toMap (map).get (key);
	}

	public boolean isContainer (Object obj)
	{
		// Tests the interfaces, so any List or Map counts, not only JSON4J types.
		return ((obj instanceof List) || (obj instanceof Map));
	}

	public boolean isList (Object obj)
	{
		return (obj instanceof List);
	}

	public boolean isMap (Object obj)
	{
		return (obj instanceof Map);
	}

	public List<Object> toList (Object obj)
	{
		if (isList (obj)) {
			return (List<Object>) obj;
		}

		throw new IllegalArgumentException ();
	}

	public Map<String, Object> toMap (Object obj)
	{
		if (isMap (obj)) {
			return (Map<String, Object>) obj;
		}

		throw new IllegalArgumentException ();
	}

	public void removeProperty (Object obj, Object key)
	{
	
	}

	public void setProperty (Object obj, Object key, Object value)
	{
		
	}

	public void setArrayIndex (Object array, int idx, Object newValue)
	{
		
	}

	public Object unwrap (Object obj)
	{
		return obj;
	}

	public Collection<String> getPropertyKeys (Object obj)
	{
		return null;
	}

	public Iterable<?> toIterable (Object obj)
	{
		return null;
	}

	public int length (Object obj)
	{
		return 0;
	}
}
