package com.qualara.ae.transform.sql.mapreduce;

import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.input.BranchInputSplit;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One split query of a database location, with the driver and connection it runs over; read by the
 * record reader named in the split (normally {@link SqlRecordReader}).
 */
public class SqlSplit extends BranchInputSplit {

	private String driverClass;
	private String driverUrl;
	private String user;
	private String password;
	private String query;

	public SqlSplit() {
	}

	public SqlSplit(String driverClass, String driverUrl, String user, String password, String query, String branch,
			String recordReaderClass) {
		super(branch, 0, 0, recordReaderClass);
		this.driverClass = driverClass;
		this.driverUrl = driverUrl;
		this.user = user;
		this.password = password;
		this.query = query;
	}

	public String getDriverClass() {
		return driverClass;
	}

	public String getDriverUrl() {
		return driverUrl;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getQuery() {
		return query;
	}

	/** The size of a query's result is not known before it runs. */
	@Override
	public long getSplitSize() {
		return 0;
	}

	@Override
	public String[] getLocations() {
		return new String[0];
	}

	@Override
	public int compareTo(Binary o) {
		return query.compareTo(((SqlSplit) o).query);
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		super.readFields(in);
		driverClass = readString(in);
		driverUrl = readString(in);
		user = readString(in);
		password = readString(in);
		query = readString(in);
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		super.writeFields(out);
		for (String s : new String[] { driverClass, driverUrl, user, password, query }) {
			out.writeBoolean(s != null);
			if (s != null)
				out.writeUTF(s);
		}
	}

	private static String readString(DataInput in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}
}
