/*
 * Reads the rows of one ORC file, batch by batch. init opens the split's file and creates a row
 * batch from its schema; it must be called before any other method. hasNext loads the next batch
 * once position has passed the last row, and caches its answer in a Boolean that next clears, so
 * repeated hasNext calls do not pull extra batches. next converts the row at position into
 * DataVals and keys it by a running row number. storage gives each column's field kind, which
 * value also uses to pick a null of the matching kind.
 */
package com.qualara.ae.orcinput.read;

import com.qualara.ae.hadoopcommon.ConfigUtils;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.orcinput.split.OrcSplit;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.DateVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.datarecord.TimestampVal;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.RecordReader;
import com.qualara.mapreduce.task.TaskContext;

import java.io.IOException;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hive.ql.exec.vector.BytesColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.ColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.DecimalColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.DoubleColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.LongColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.TimestampColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.VectorizedRowBatch;
import org.apache.orc.OrcFile;
import org.apache.orc.Reader;
import org.apache.orc.TypeDescription;

/**
 * Reads the rows of one ORC file as records, keyed by their row number (with the file and the
 * split's branch, as the map-reduce tasks take them). The top-level columns of
 * the file's schema are the fields (see {@link #toDataModel(TypeDescription)}): integers and
 * booleans (1/0) as INT, floating point and decimals as REAL, text and binary as STRING, dates as
 * days and timestamps as seconds since 1970-01-01 UTC; columns of other types are read as null text.
 */
public class OrcRecordReader implements RecordReader<RecordKeyWritable, BinRecord> {

	private Reader reader;
	private org.apache.orc.RecordReader rows;
	private VectorizedRowBatch batch;
	/**
	 * The index of the next row to return within the current batch.
	 */
	private int position;
	/**
	 * The number of rows returned from this file so far, across all batches; it starts at 0.
	 */
	private long rowNumber;
	private OrcSplit split;
	/**
	 * The cached answer of hasNext; null means not yet computed.
	 */
	private Boolean hasNext;

	@Override
	public void init(InputSplit split, TaskContext context) {
		try {
			Configuration conf = ConfigUtils.buildConfiguration();
			this.split = (OrcSplit) split;
			reader = OrcFile.createReader(new Path(this.split.getFile()), OrcFile.readerOptions(conf));
			rows = reader.rows();
			// The batch holds one column vector per top-level column of the schema.
			batch = reader.getSchema().createRowBatch();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The data model of an ORC schema: a field per top-level column. */
	public static DataModel toDataModel(TypeDescription schema) {
		// The names and the child types are parallel lists of the top-level columns only. A nested
		// column becomes a single field.
		List<String> names = schema.getFieldNames();
		List<TypeDescription> types = schema.getChildren();
		Field[] fields = new Field[names.size()];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new Field.Builder().setName(names.get(i)).setStorage(storage(types.get(i))).build();
		}
		return new DataModel().withFields(fields);
	}

	static Storage storage(TypeDescription type) {
		switch (type.getCategory()) {
		// Booleans sit in a long vector as 1 or 0, so they map to INT like the other integer
		// types.
		case BOOLEAN: case BYTE: case SHORT: case INT: case LONG:
			return Storage.INT;
		case FLOAT: case DOUBLE: case DECIMAL:
			return Storage.REAL;
		case DATE:
			return Storage.DATE;
		case TIMESTAMP:
			return Storage.TIMESTAMP;
		// Every other category, such as lists, maps, structs and unions, is declared STRING, and
		// value reads it as a null string.
		default:
			return Storage.STRING;
		}
	}

	@Override
	public boolean hasNext() {
		if (hasNext == null) {
			try {
				// A freshly created batch has size 0, so the first call always loads a batch.
				// Example: after 1024 next calls on a 1024-row batch, position is 1024 and the
				// next batch is read with position reset to 0.
				if (position >= batch.size) {
					position = 0;
					// nextBatch returns false at the end of the file; the size check also treats a
					// loaded batch with no rows as the end.
					hasNext = rows.nextBatch(batch) && batch.size > 0;
				} else {
					hasNext = true;
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return hasNext;
	}

	@Override
	public Pair<RecordKeyWritable, BinRecord> next() {
		if (!hasNext()) {
			return null;
		}
		// Clearing the cache makes the following hasNext check position again.
		hasNext = null;
		// The number of columns equals the number of schema children, so types.get(c) lines up
		// with the vector at c.
		final DataVal[] values = new DataVal[batch.numCols];
		List<TypeDescription> types = reader.getSchema().getChildren();
		for (int c = 0; c < values.length; c++) {
			values[c] = value(batch.cols[c], types.get(c), position);
		}
		position++;
		// The key carries the row number within this file narrowed to an int, the file URI and the
		// split's branch. The record reads from the values array built above.
		return new Pair<RecordKeyWritable, BinRecord>(new RecordKeyWritable((int) rowNumber++, split.getFile(), split.getBranch()), new BinRecord(new Record() {
			public DataVal getField(int pos) {
				return values[pos];
			}

			public int getNumFields() {
				return values.length;
			}
		}));
	}

	static DataVal value(ColumnVector vector, TypeDescription type, int row) {
		Storage storage = storage(type);
		// A repeating vector holds one value, at index 0, for all its rows. Example: row 5 of a
		// repeating vector is read at index 0.
		int r = vector.isRepeating ? 0 : row;
		// isNull is consulted only when the vector says it may hold nulls.
		if (!vector.noNulls && vector.isNull[r]) {
			// The null matches the storage toDataModel gives the column, so the kind of a null
			// field agrees with the model.
			return storage == Storage.INT ? IntVal.makeNull() : storage == Storage.REAL ? RealVal.makeNull()
					: storage == Storage.DATE ? DateVal.makeNull() : storage == Storage.TIMESTAMP ? TimestampVal.makeNull() : StringVal.makeNull();
		}
		switch (type.getCategory()) {
		case BOOLEAN: case BYTE: case SHORT: case INT: case LONG:
			return new IntVal(((LongColumnVector) vector).vector[r]);
		case FLOAT: case DOUBLE:
			return new RealVal(((DoubleColumnVector) vector).vector[r]);
		case DECIMAL:
			// Decimals are converted to double, so digits beyond a double's precision are rounded.
			return new RealVal(((DecimalColumnVector) vector).vector[r].doubleValue());
		case DATE:
			// ORC stores a date as a count of days since 1970-01-01, which is passed through
			// unchanged.
			return new DateVal(((LongColumnVector) vector).vector[r]);
		case TIMESTAMP:
			// getTime returns milliseconds; dividing by 1000.0 keeps the fraction. Example: 1500
			// ms becomes 1.5 seconds.
			return new TimestampVal(((TimestampColumnVector) vector).getTime(r) / 1000.0);
		case STRING: case CHAR: case VARCHAR: case BINARY:
			// Binary columns are read as text, like string, char and varchar columns.
			return new StringVal(((BytesColumnVector) vector).toString(r));
		default:
			return StringVal.makeNull();
		}
	}

	/** The share of the file's rows read so far. */
	@Override
	public float getProgress() {
		// The total is the file's row count. An empty file reports 1, meaning done. Example: 250
		// of 1000 rows read gives 0.25.
		long total = reader.getNumberOfRows();
		return total == 0 ? 1f : Math.min(1f, (float) rowNumber / total);
	}

	@Override
	public void close() throws IOException {
		// The row reader is null if init never ran or failed before creating it.
		if (rows != null) {
			rows.close();
		}
	}
}
