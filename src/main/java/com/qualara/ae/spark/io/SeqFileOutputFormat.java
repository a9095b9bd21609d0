/*
 * Builds the record writer of a Hadoop sequence file for one task. Each write appends the
 * IntWritable key with the value list encoded either as a comma-separated Text line or as a
 * BytesWritable holding a RecordBinary record. The job configuration picks the value form through
 * "valueClass" and the compression through "compressor_class". The writer is created once in
 * getRecordWriter, captured by the returned anonymous RecordWriter and closed by its close. Text
 * quoting is shared with TextFileOutputFormat.quote, and list-to-record conversion with
 * AsbfFileOutputFormat.toRecord.
 */
package com.qualara.ae.spark.io;

import com.qualara.datarecord.RecordBinary;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.util.ReflectionUtils;

/**
 * Writes a Hadoop sequence file of IntWritable keys and "valueClass" values: Text values hold the
 * CSV line of the list, BytesWritable values its binary record. "compressor_class", when set,
 * names the codec of block compression.
 */
public class SeqFileOutputFormat extends FileOutputFormat<IntWritable, List<Object>> {
    private final String type;

    public SeqFileOutputFormat(String type) {
        this.type = type;
    }

    @Override
    public RecordWriter<IntWritable, List<Object>> getRecordWriter(TaskAttemptContext context) throws IOException {
        Configuration conf = context.getConfiguration();
        // Any "valueClass" other than exactly the Text class name, an unset one included, selects
        // the BytesWritable form.
        final boolean text = "org.apache.hadoop.io.Text".equals(conf.get("valueClass"));
        String codecName = conf.get("compressor_class", "");
        Path file = getDefaultWorkFile(context, ".seq");
        // The file is uncompressed by default; a non-empty codec class name replaces this with
        // block compression by that codec.
        SequenceFile.Writer.Option compression = SequenceFile.Writer.compression(SequenceFile.CompressionType.NONE);
        if (!codecName.isEmpty()) {
            try {
                // ReflectionUtils creates the codec with the job configuration. A class name that
                // cannot be loaded fails writer creation as an IOException.
                CompressionCodec codec = (CompressionCodec) ReflectionUtils.newInstance(conf.getClassByName(codecName), conf);
                compression = SequenceFile.Writer.compression(SequenceFile.CompressionType.BLOCK, codec);
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
        }
        // The value class declared here must match what write appends, so both follow the same
        // text flag.
        final SequenceFile.Writer writer = SequenceFile.createWriter(conf, SequenceFile.Writer.file(file),
            SequenceFile.Writer.keyClass(IntWritable.class),
            SequenceFile.Writer.valueClass(text ? Text.class : BytesWritable.class), compression);
        return new RecordWriter<IntWritable, List<Object>>() {
            @Override
            public void write(IntWritable key, List<Object> values) throws IOException {
                if (text) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < values.size(); i++) {
                        sb.append(i > 0 ? "," : "").append(values.get(i) == null ? ""
                            : TextFileOutputFormat.quote(String.valueOf(values.get(i)), false, false));
                    }
                    writer.append(key, new Text(sb.toString()));
                } else {
                    // Each record goes into a fresh in-memory buffer. The flush pushes any bytes
                    // the DataOutputStream still holds into the buffer before the array is copied
                    // out.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytes);
                    RecordBinary.write(AsbfFileOutputFormat.toRecord(values), out);
                    out.flush();
                    writer.append(key, new BytesWritable(bytes.toByteArray()));
                }
            }

            @Override
            public void close(TaskAttemptContext ctx) throws IOException {
                writer.close();
            }
        };
    }
}
