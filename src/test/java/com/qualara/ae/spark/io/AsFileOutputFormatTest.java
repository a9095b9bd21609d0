/*
 * Starts a server with the modules that location-based writing uses, then builds Hadoop output
 * settings from a file location whose read settings name a CSV writer. AsFileOutputFormat is then
 * driven through the usual Hadoop order of output checks, job and task setup, record writing, and
 * task and job commit. Finally the written CSV file and the error for an unsupported location type
 * are checked.
 */
package com.qualara.ae.spark.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.module.ServerMain;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.utilities.i18n.LocException;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.OutputCommitter;
import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.TaskAttemptID;
import org.apache.hadoop.mapreduce.TaskType;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.task.TaskAttemptContextImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AsFileOutputFormatTest {

    @TempDir
    java.nio.file.Path tmp;

    @Test
    void recordsAreWrittenAndCommitted() throws Exception {
        Properties s = new Properties();
        // The module list the server loads for this test; the output format looks up its writer
        // through services these modules register.
        s.setProperty("ae.modules", "servicedefs,afcomponentloader,pathservice,localfilesystem,notification,"
            + "fshistorystore,defaultenvselector,orchestrator,iodata,binreadwriteinjector");
        s.setProperty("root.folder.path", tmp.resolve("root").toString());
        s.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
        ServerMain server = ServerMain.start(s);
        try {
            Properties writerProps = new Properties();
            writerProps.setProperty("class", "com.qualara.ae.csvwriter.CsvWriter");
            Properties read = new Properties();
            read.put("writer", writerProps);
            // The writer class sits under the "writer" key of the read settings, nested as a
            // Properties value.
            Map<String, String> props = AsFileOutputFormat.buildOutputProps(new FileLocInfo(
                new com.qualara.utilities.path.Path(tmp + "/out"), Map.of(), read));
            Configuration conf = new Configuration();
            // Null values are skipped because Hadoop's Configuration.set does not take a null
            // value.
            props.forEach((k, v) -> { if (v != null) conf.set(k, v); });
            Job job = Job.getInstance(conf);
            FileOutputFormat.setOutputPath(job, new Path(tmp + "/out"));
            // A reduce task with id 0 makes the committed file part-r-00000, which the assertion
            // reads.
            TaskAttemptContext task = new TaskAttemptContextImpl(job.getConfiguration(),
                new TaskAttemptID("j", 1, TaskType.REDUCE, 0, 0));
            AsFileOutputFormat format = new AsFileOutputFormat();
            // The order of these calls matches Hadoop's output lifecycle: checks, job and task
            // setup, writing, closing, then task and job commit.
            format.checkOutputSpecs(job);
            OutputCommitter committer = format.getOutputCommitter(task);
            committer.setupJob(job);
            committer.setupTask(task);
            RecordWriter<IntWritable, List<Object>> writer = format.getRecordWriter(task);
            // The key is a row index and the list holds the fields; "a,b" holds a comma, so the
            // CSV must quote it.
            writer.write(new IntWritable(0), List.of("a,b", 1L));
            writer.write(new IntWritable(1), List.of("say \"hi\"", 2.5));
            writer.close(task);
            committer.commitTask(task);
            committer.commitJob(job);

            // Fields with a comma or a quote are wrapped in quotes and inner quotes doubled; the
            // numbers 1 and 2.5 are written unquoted.
            assertEquals("\"a,b\",1\n\"say \"\"hi\"\"\",2.5\n",
                Files.readString(tmp.resolve("out/part-r-00000.csv")));
            // The committer leaves the _temporary folder in place.
            assertTrue(Files.isDirectory(tmp.resolve("out/_temporary")));
            // A location of type xml with no read settings is refused with a LocException.
            assertThrows(LocException.class, () -> AsFileOutputFormat.buildOutputProps(new FileLocInfo(
                Map.of("type", "xml"), null)));
        } finally {
            server.stop();
        }
    }
}
