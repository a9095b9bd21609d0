/*
 * Turns the current row of a JDBC result set into a record. readFields reads each column once,
 * picks the getter by the storage of the matching data model field, and replaces the held record
 * with an array of the values. setDataModel must be called before readFields for typed reading.
 */
package com.qualara.ae.transform.sql.mapreduce;

import com.qualara.ae.helpers.DateTimeHelper;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.DateVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.datarecord.TimeVal;
import com.qualara.datarecord.TimestampVal;
import com.qualara.mapreduce.binaries.BinRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * One row of a result set as a binary record: each column by the storage of the data model's
 * field at its position (a string without a data model or past its fields); dates, times and
 * timestamps are read in UTC.
 */
public class DBRecord extends BinRecord {

	private DataModel dataModel;

	public void setDataModel(DataModel dataModel) {
		this.dataModel = dataModel;
	}

	public void readFields(ResultSet rs) throws SQLException {
		final int n = rs.getMetaData().getColumnCount();
		final DataVal[] vals = new DataVal[n];
		// One UTC calendar serves every date, time and timestamp column of the row, so the values
		// read do not depend on the JVM's default time zone.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		for (int i = 1; i <= n; i++) {
			// JDBC columns count from 1 and fields from 0, so column i maps to field i - 1. With 3
			// columns and a 2-field model, column 3 has no field and is read as a string.
			Field field = dataModel == null || dataModel.getFields() == null || i > dataModel.getFields().getNumberOfFields()
					? null : dataModel.getFields().getField(i - 1);
			Storage storage = field == null || field.getStorage() == null ? Storage.STRING : field.getStorage();
			switch (storage) {
			case INT:
				long l = rs.getLong(i);
				// getLong gives 0 for SQL NULL, so wasNull is what tells a null apart from a real
				// 0.
				vals[i - 1] = rs.wasNull() ? IntVal.makeNull() : new IntVal(l);
				break;
			case REAL:
				double d = rs.getDouble(i);
				vals[i - 1] = rs.wasNull() ? RealVal.makeNull() : new RealVal(d);
				break;
			case DATE:
				java.sql.Date date = rs.getDate(i, utc);
				vals[i - 1] = date == null ? DateVal.makeNull() : new DateVal(DateTimeHelper.convertToCFDate(date.getTime()));
				break;
			case TIME:
				java.sql.Time time = rs.getTime(i, utc);
				vals[i - 1] = time == null ? TimeVal.makeNull() : new TimeVal(DateTimeHelper.convertToCFTimeTimestamp(time.getTime()));
				break;
			case TIMESTAMP:
				java.sql.Timestamp ts = rs.getTimestamp(i, utc);
				vals[i - 1] = ts == null ? TimestampVal.makeNull()
						: new TimestampVal(DateTimeHelper.convertToCFTimeTimestamp(ts.getTime()));
				break;
			default:
				String s = rs.getString(i);
				vals[i - 1] = s == null ? StringVal.makeNull() : new StringVal(s);
			}
		}
		// The anonymous record serves the captured array; pos counts from 0, unlike the column
		// index.
		record = new Record() {
			public DataVal getField(int pos) {
				return vals[pos];
			}

			public int getNumFields() {
				return n;
			}
		};
	}
}
