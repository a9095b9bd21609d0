/*
 * Turns records into lines of text on a stream, one line per record. init must run first: it wraps
 * the stream in a buffered UTF-8 writer and fixes the field count from the data model. Each write
 * builds a line with toText and appends it. close flushes and closes the underlying stream.
 */
package com.qualara.ae.dboutput.writer;

import com.qualara.ae.helpers.DateTimeHelper;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Writes records in Hive's default text format, which a Hive text table loads as is: one line per
 * record, fields separated by \001, a missing value as \N; dates, times and timestamps as
 * yyyy-MM-dd, HH:mm:ss and yyyy-MM-dd HH:mm:ss (UTC).
 */
public class HiveTextWriter implements Writer {

	private java.io.Writer out;
	private int numFields;

	@Override
	public String getName() {
		return "hive.textfile";
	}

	@Override
	public void init(OutputStream outputStream, DataModel dataModel, Properties properties) {
		out = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
		numFields = dataModel.getFields().getNumberOfFields();
	}

	@Override
	public void write(Record record) {
		StringBuilder line = new StringBuilder();
		// The data model's field count sets the line's width. A record with fewer fields gets \N
		// for the missing trailing ones, and any extra fields are dropped.
		for (int i = 0; i < numFields; i++) {
			if (i > 0) {
				line.append('\001');
			}
			DataVal value = i < record.getNumFields() ? record.getField(i) : null;
			line.append(value == null || value.isNull() ? "\\N" : toText(value));
		}
		try {
			out.append(line).append('\n');
		} catch (IOException e) {
			// write(Record) declares no checked exception, so IO failures surface unchecked.
			throw new UncheckedIOException(e);
		}
	}

	private static String toText(DataVal value) {
		// A date, time or timestamp whose underlying value is not a Number is formatted from 0.
		double number = value.getUnderlyingValue() instanceof Number ? ((Number) value.getUnderlyingValue()).doubleValue() : 0;
		switch (value.getDataType()) {
		case DATE:
			return DateTimeHelper.formatDate(number);
		case TIME:
			return DateTimeHelper.formatTime(number);
		case TIMESTAMP:
			return DateTimeHelper.formatTimestamp(number);
		default:
			return value.toString();
		}
	}

	@Override
	public void close() throws IOException {
		if (out != null) {
			out.close();
			// Clearing the writer makes a second close do nothing.
			out = null;
		}
	}
}
