/*
 * Turns a JSON array of rows into Records one at a time. The whole text is parsed when the
 * iterator is built, and each row becomes a list of DataVal values only when next reaches it,
 * recursing into nested arrays.
 */
package com.qualara.ae.client.remote;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.ListVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The records of a JSON array of rows (each an array of values): whole numbers are ints, other
 * numbers reals, arrays lists, the rest strings.
 */
public class JsonRecordIterator implements Iterator<Record> {
	private final Iterator<Object> rows;

	public JsonRecordIterator(Reader reader) throws IOException {
		// The top-level value must be an array, or the cast fails here.
		rows = ((JSONArray) JSON.parse(reader)).iterator();
	}

	@Override
	public boolean hasNext() {
		return rows.hasNext();
	}

	@Override
	public Record next() {
		if (!rows.hasNext()) {
			throw new NoSuchElementException();
		}
		// Each row must itself be an array; its values are converted once and kept by the returned
		// Record.
		final List<DataVal> values = toValues((JSONArray) rows.next());
		return new Record() {
			public DataVal getField(int pos) {
				return values.get(pos);
			}

			public int getNumFields() {
				return values.size();
			}
		};
	}

	private static List<DataVal> toValues(JSONArray row) {
		List<DataVal> values = new ArrayList<DataVal>();
		for (Object v : row) {
			// JSON null becomes a null string value.
			if (v == null) {
				values.add(StringVal.makeNull());
			} else if (v instanceof Long || v instanceof Integer) {
				values.add(new IntVal(((Number) v).longValue()));
			} else if (v instanceof Number) {
				values.add(new RealVal(((Number) v).doubleValue()));
			} else if (v instanceof JSONArray) {
				values.add(new ListVal(toValues((JSONArray) v)));
			} else {
				// Booleans and objects are kept as their text, so true becomes "true".
				values.add(new StringVal(v.toString()));
			}
		}
		return values;
	}
}
