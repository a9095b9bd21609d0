/*
 * Adds an equal-width bin number for one numeric field to every record of a stream. execute reads
 * and checks its parameters once, then returns a channel whose data model is the input's plus one
 * INT field. Each call to getRecordIterator reads the whole input once to find the field's minimum
 * and maximum, then opens a second iterator over the input and wraps each record so the extra
 * field holds its bin. The input is therefore read twice for every iterator handed out.
 */
package com.qualara.ae.binningexecutionshell;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.componentapi.componenttype.MultiDataPass;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.Record;
import com.qualara.utilities.i18n.LocException;

/**
 * Equal-width binning of a numeric field ("field"): a first pass over the input finds the
 * field's range, a second hands on each record with one more field ("name", default
 * "&lt;field&gt;_bin") holding the number, 1 to "bins" (default 10), of the interval its value falls
 * in; the maximum falls in the last one. A null or non-numeric value gets a null bin.
 */
public class BinComponent implements AnalyticComponent, MultiDataPass {

	public static final String ID = "bin";

	public ComponentDescriptor getDescriptor() {
		return new ComponentDescriptor() {
			public String getComponentId() {
				return ID;
			}

			public String getModuleId() {
				return ID;
			}

			public String getVendor() {
				return "Qualara";
			}

			public String getVersion() {
				return "1.0";
			}

			public String getDescription() {
				return "Equal-width binning of a field";
			}

			public String getCopyright() {
				return "";
			}

			public Parameters getSupportedParameters() {
				return new Parameters();
			}
		};
	}

	public RecordChannel execute(final RecordChannel input, Parameters params, ExecutionContext context) {
		final String field = text(params, "field", null);
		final String name = text(params, "name", field + "_bin");
		// bins is parsed as a double and truncated, so "4.7" gives 4. A non-numeric value throws
		// NumberFormatException here, before the check below.
		final int bins = (int) Double.parseDouble(text(params, "bins", "10"));
		if (input == null || field == null || bins < 1)
			throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, "bin needs a field, bins >= 1 and input");
		DataModel in = input.getDataModel();
		// pos stays -1 when the input has no data model. Only a model that lacks the field is
		// rejected.
		final int pos = in == null ? -1 : in.getFields().getFieldPos(field);
		if (in != null && pos < 0)
			throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, "No field " + field);
		final DataModel out = in == null ? null
				: in.withFields(new Field.Builder().setName(name).setStorage(Storage.INT).build());
		return new RecordChannel() {
			public String getName() {
				return input.getName();
			}

			public DataModel getDataModel() {
				return out;
			}

			public RecordIterator<Record> getRecordIterator() {
				// Null and non-numeric values are skipped. If no value is numeric, min stays
				// +infinity and max stays -infinity.
				double min = Double.POSITIVE_INFINITY;
				double max = Double.NEGATIVE_INFINITY;
				RecordIterator<? extends Record> first = input.getRecordIterator();
				while (first.hasNext()) {
					Double v = number(first.next().getField(pos));
					if (v != null) {
						min = Math.min(min, v);
						max = Math.max(max, v);
					}
				}
				final double low = min;
				// When every numeric value is the same, width is 0 and every numeric record gets
				// bin 1.
				final double width = (max - min) / bins;
				// A fresh iterator re-reads the input from the start for the output pass, because
				// the first one is used up by the range scan.
				final RecordIterator<? extends Record> it = input.getRecordIterator();
				return new RecordIterator<Record>() {
					public boolean hasNext() {
						return it.hasNext();
					}

					public Record next() {
						final Record r = it.next();
						Double v = number(r.getField(pos));
						final DataVal bin = v == null ? IntVal.makeNull()
								: new IntVal(width == 0 ? 1 : Math.min(bins, 1 + (int) Math.floor((v - low) / width)));
						return new Record() {
							public DataVal getField(int i) {
								// The index one past the input record's last field returns the
								// bin. Every other index goes to the input record.
								return i == r.getNumFields() ? bin : r.getField(i);
							}

							public int getNumFields() {
								return r.getNumFields() + 1;
							}
						};
					}
				};
			}
		};
	}

	/**
	 * Number values are used directly. Other values are parsed from their trimmed text, so " 3.5 "
	 * gives 3.5 and "abc" gives null.
	 */
	private static Double number(DataVal v) {
		if (v == null || v.isNull())
			return null;
		Object u = v.getUnderlyingValue();
		if (u instanceof Number)
			return ((Number) u).doubleValue();
		try {
			return Double.valueOf(u.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String text(Parameters params, String name, String dflt) {
		Parameter p = params == null ? null : params.get(name);
		// A missing parameter, or one with no value, gives the default. Any other raw value is
		// turned into text with toString.
		Object v = p == null || p.getValue() == null ? null : p.getValue().getRawValue();
		return v == null ? dflt : v.toString();
	}
}
