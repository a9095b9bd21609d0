/*
 * A Hadoop output format that writes each task attempt's value lists into its own ASBF work file.
 * getRecordWriter opens the file, parses the data model from the "datamodel" configuration entry,
 * and returns a writer that turns each list into a record through toRecord, ignoring the key.
 * Closing that writer closes the ASBF writer and so the file.
 */
package com.qualara.ae.spark.io;

import com.qualara.ae.asbfwriter.AsbfWriter;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;

import java.io.IOException;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

/**
 * Writes the value lists as ASBF records ("asbf" type), after the data model given as XML in
 * "datamodel".
 */
public class AsbfFileOutputFormat extends FileOutputFormat<IntWritable, List<Object>> {

    @Override
    public RecordWriter<IntWritable, List<Object>> getRecordWriter(TaskAttemptContext context) throws IOException {
        Configuration conf = context.getConfiguration();
        Path file = getDefaultWorkFile(context, ".asbf");
        final AsbfWriter writer = new AsbfWriter();
        // create with overwrite false fails when the work file already exists instead of replacing
        // it.
        writer.init(file.getFileSystem(conf).create(file, false),
            new DataModel().fromXMLString(conf.get("datamodel")), null);
        return new RecordWriter<IntWritable, List<Object>>() {
            @Override
            public void write(IntWritable key, List<Object> values) {
                writer.write(toRecord(values));
            }

            @Override
            public void close(TaskAttemptContext ctx) throws IOException {
                writer.close();
            }
        };
    }

    /** The values as a record: whole numbers as integers, other numbers as reals, the rest as strings. */
    static Record toRecord(List<Object> values) {
        final DataVal[] vals = new DataVal[values.size()];
        // Whole-number boxes become IntVal, every other Number, BigInteger included, becomes
        // RealVal through doubleValue, and Booleans and other objects become strings. E.g. [3,
        // 2.5, true, null] gives IntVal 3, RealVal 2.5, StringVal "true" and a null StringVal.
        for (int i = 0; i < vals.length; i++) {
            Object v = values.get(i);
            if (v == null) {
                vals[i] = StringVal.makeNull();
            } else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
                vals[i] = new IntVal(((Number) v).longValue());
            } else if (v instanceof Number) {
                vals[i] = new RealVal(((Number) v).doubleValue());
            } else {
                vals[i] = new StringVal(String.valueOf(v));
            }
        }
        // The values are fixed in the array at this point, so later changes to the list do not
        // reach the record, and getField out of range throws.
        return new Record() {
            public DataVal getField(int pos) {
                return vals[pos];
            }

            public int getNumFields() {
                return vals.length;
            }
        };
    }
}
