package com.qualara.ae.spark.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

/**
 * Writes each value list as one CSV line ("csv" type). A value holding a comma, a quote or a line
 * break is quoted, every value when "doubleQuoteValue" is true; a quote inside is doubled, or
 * escaped with a backslash when "backslashEscape" is true. Null values are left empty.
 */
public class TextFileOutputFormat extends FileOutputFormat<IntWritable, List<Object>> {

    @Override
    public RecordWriter<IntWritable, List<Object>> getRecordWriter(TaskAttemptContext context) throws IOException {
        Configuration conf = context.getConfiguration();
        final boolean quoteAll = Boolean.parseBoolean(conf.get("doubleQuoteValue"));
        final boolean backslash = Boolean.parseBoolean(conf.get("backslashEscape"));
        Path file = getDefaultWorkFile(context, ".csv");
        final DataOutputStream out = file.getFileSystem(conf).create(file, false);
        return new RecordWriter<IntWritable, List<Object>>() {
            @Override
            public void write(IntWritable key, List<Object> values) throws IOException {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < values.size(); i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    Object v = values.get(i);
                    if (v != null) {
                        sb.append(quote(String.valueOf(v), quoteAll, backslash));
                    }
                }
                out.write(sb.append('\n').toString().getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void close(TaskAttemptContext ctx) throws IOException {
                out.close();
            }
        };
    }

    static String quote(String s, boolean quoteAll, boolean backslash) {
        if (!quoteAll && s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0) {
            return s;
        }
        String inner = backslash ? s.replace("\\", "\\\\").replace("\"", "\\\"") : s.replace("\"", "\"\"");
        return '"' + inner + '"';
    }
}
