/*
 * Hadoop output format that picks a concrete delegate format (sequence, text/CSV or "asbf") from
 * the job configuration keys "type" and "is_sequence_file". It runs record-writer creation,
 * output-spec checks and committer work inside FSAuthenticator.doAs. buildOutputProps is the
 * static producer of those keys: it reads them from a FileLocInfo's writer read properties or,
 * failing that, its attributes. getOutputCommitter returns an MRFileOutputCommitterV12, so job
 * cleanup leaves the temporary folders in place.
 */
package com.qualara.ae.spark.io;

import com.qualara.ae.datacompressordef.DataCompressorCodec;
import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.spark.io.i18n.Messages;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.mimetype.MimeType;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.mapreduce.JobContext;
import org.apache.hadoop.mapreduce.OutputCommitter;
import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AsFileOutputFormat extends FileOutputFormat<IntWritable, List<Object>> {
    private static Logger log = LogManager.getLogger(AsFileOutputFormat.class);

    /**
     * Chosen on the first getRecordWriter call and reused on later calls on this instance; a later
     * change to "type" in the configuration is not picked up.
     */
    private FileOutputFormat<IntWritable, List<Object>> fileOutputFormat;

    @Override
    public RecordWriter<IntWritable, List<Object>> getRecordWriter(TaskAttemptContext context) throws IOException, InterruptedException {
        // Sequence output wins over everything else: type "csv" with is_sequence_file "true" still
        // yields SeqFileOutputFormat. A missing "type" reaches the final else and yields
        // AsbfFileOutputFormat, and a missing is_sequence_file parses to false.
        if (fileOutputFormat == null) {
            String type = context.getConfiguration().get("type");
            boolean isSeq = Boolean.parseBoolean(context.getConfiguration().get("is_sequence_file"));
            if ("seq".equals(type) || isSeq) {
                fileOutputFormat = new SeqFileOutputFormat(type);
            } else {
                if ("csv".equals(type)) {
                    fileOutputFormat = new TextFileOutputFormat();
                } else {
                    fileOutputFormat = new AsbfFileOutputFormat();
                }
            }
        }
        final TaskAttemptContext taskContext = context;
        FSAuthenticator fauth = new FSAuthenticator(context.getConfiguration());
        // The delegate's writer is built under the authenticated identity. Callback.call declares
        // only FileSystemException, so IOException and InterruptedException are wrapped in
        // RuntimeException. The interrupt flag is restored before rethrowing so callers can still
        // see the interruption.
        return fauth.doAs(new FileSystemAuth.Callback<RecordWriter<IntWritable, List<Object>>>() {
            @Override
            public RecordWriter<IntWritable, List<Object>> call() throws FileSystemException {
                try {
                    return fileOutputFormat.getRecordWriter(taskContext);
                } catch (IOException e) {
                    if (log.isEnabled(Level.DEBUG)) {
                        log.debug(e);
                    }
                    throw new RuntimeException(e);
                } catch (InterruptedException e) {
                    if (log.isEnabled(Level.DEBUG)) {
                        log.debug(e);
                    }
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public void checkOutputSpecs(JobContext job) throws IOException {
        final JobContext jobContext = job;
        FSAuthenticator fauth = new FSAuthenticator(job.getConfiguration());
        fauth.doAs(new FileSystemAuth.Callback<Void>() {
            @Override
            public Void call() throws FileSystemException {
                try {
                    // Runs the standard FileOutputFormat check, which needs an output directory
                    // that is set and does not already exist, as the authenticated user; an
                    // IOException surfaces as a RuntimeException.
                    AsFileOutputFormat.super.checkOutputSpecs(jobContext);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                return null;
            }
        });
    }

    /**
     * The committer is returned directly, not wrapped in doAs as getOutputCommitter1 does, so its
     * file operations run as the current caller.
     */
    @Override
    public OutputCommitter getOutputCommitter(TaskAttemptContext context) throws IOException {
        Path outputPath = getOutputPath(context);
        return new MRFileOutputCommitterV12(outputPath, context);
    }


    /**
     * Wraps the default FileOutputFormat committer so that setup, commit, abort and
     * needsTaskCommit each run inside doAs, with IOExceptions rethrown as RuntimeExceptions. Job
     * cleanup is replaced by a log line, so the _temporary folders are kept.
     */
    public OutputCommitter getOutputCommitter1(TaskAttemptContext ctx) throws IOException {
        final OutputCommitter committer = super.getOutputCommitter(ctx);
        final TaskAttemptContext taskCtx = ctx;
        return new OutputCommitter() {
            // A single authenticator is built from the task configuration when the committer is
            // created and is shared by every callback below.
            FSAuthenticator fauth = new FSAuthenticator(taskCtx.getConfiguration());

            @Override
            public void commitJob(final JobContext jobContext) {
                fauth.doAs(new FileSystemAuth.Callback<Void>() {
                    @Override
                    public Void call() throws FileSystemException {
                        try {
                            committer.commitJob(jobContext);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        return null;
                    }
                });
            }

            @Override
            public void abortTask(final TaskAttemptContext ctx) throws IOException {
                fauth.doAs(new FileSystemAuth.Callback<Void>() {
                    @Override
                    public Void call() throws FileSystemException {
                        try {
                            committer.abortTask(ctx);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        return null;
                    }
                });
            }

            @Override
            public void commitTask(final TaskAttemptContext ctx) throws IOException {
                fauth.doAs(new FileSystemAuth.Callback<Void>() {
                    @Override
                    public Void call() throws FileSystemException {
                        try {
                            committer.commitTask(ctx);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        return null;
                    }
                });
            }

            @Override
            public boolean needsTaskCommit(final TaskAttemptContext ctx) throws IOException {

                // The Boolean from doAs is unboxed on return, so the callback must return a
                // non-null value.
                return fauth.doAs(new FileSystemAuth.Callback<Boolean>() {
                    @Override
                    public Boolean call() throws FileSystemException {
                        try {
                            return committer.needsTaskCommit(ctx);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }

                    }
                });
            }

            @Override
            public void setupJob(final JobContext ctx) throws IOException {
                fauth.doAs(new FileSystemAuth.Callback<Void>() {
                    @Override
                    public Void call() throws FileSystemException {
                        try {
                            committer.setupJob(ctx);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        return null;
                    }
                });
            }

            @Override
            public void setupTask(final TaskAttemptContext ctx) throws IOException {
                fauth.doAs(new FileSystemAuth.Callback<Void>() {
                    @Override
                    public Void call() throws FileSystemException {
                        try {
                            committer.setupTask(ctx);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        return null;
                    }
                });
            }

            // Overrides OutputCommitter.cleanupJob without calling the wrapped committer, so no
            // temporary output is deleted.
            public void cleanupJob(JobContext context) throws IOException {
                if (log.isEnabled(Level.INFO)) log.info("cleanupJob job do nothing,Do not delete _temporary folders");
            }
        };
    }

    /**
     * Builds the configuration keys read by getRecordWriter. Non-empty read properties take
     * precedence; attributes are used only when the read properties are null or empty. Defaults
     * are a BytesWritable value class, an empty compressor_class, is_sequence_file "false", and
     * "seq" or "asbf" chosen from the registered builder's MIME type. For example, a null
     * fileLocInfo returns exactly those defaults.
     */
    public static Map<String, String> buildOutputProps(FileLocInfo fileLocInfo) {
        ReadWriteInjector.ReadWriteBuilder rwbuilder = ((ReadWriteInjector) ServiceRegistrar.get().getService(ReadWriteInjector.class)).getBuilder();
        Map<String, String> props = new HashMap<String, String>();
        props.put("valueClass", "org.apache.hadoop.io.BytesWritable");
        props.put("compressor_class", "");
        props.put("is_sequence_file", String.valueOf(false));
        if (MimeType.APPLICATION_VND_HADOOP_SEQUENCE_FILE.getMimeType().equals(rwbuilder.getMimeType())) {
            props.put("type", "seq");
        } else {
            props.put("type", "asbf");
        }

        if (fileLocInfo == null) {
            return props;
        }

        Properties readProps = fileLocInfo.getReadProps();
        Map<String, String> attributes = fileLocInfo.getAttributes();
        // When both sources are empty, the defaults from the builder MIME type are kept unchanged.
        if ((readProps == null || readProps.isEmpty()) && (attributes == null || attributes.isEmpty())) {
            return props;
        }

        if (readProps != null && !readProps.isEmpty()) {
            // Read properties without a "writer" entry force "asbf", overriding a "seq" default,
            // and leave compressor_class empty.
            Properties writerProps = (Properties) readProps.get("writer");
            if (writerProps == null) {
                props.put("type", "asbf");
                return props;
            }

            Properties configProps = (Properties) writerProps.get("config");
            if (configProps != null) {
                props.put("compressor_class", getCompressName(configProps.getProperty("compressor_class")));
                // Properties.get returns the stored object, so only a Boolean TRUE counts here;
                // the string "true" leaves is_sequence_file "false".
                if (Boolean.TRUE.equals(configProps.get("is_sequence_file"))) {
                    props.put("is_sequence_file", String.valueOf(true));
                }
            }

            // A writer with no "class" property is treated as the asbf writer.
            String className = writerProps.getProperty("class", "com.qualara.ae.asbfwriter.AsbfWriter");
            if ("com.qualara.ae.csvwriter.CsvWriter".equals(className)) {
                props.put("type", "csv");
                props.put("valueClass", "org.apache.hadoop.io.Text");
            } else if ("com.qualara.ae.seqwriter.SeqWriter".equals(className)) {
                props.put("type", "seq");
            } else if ("com.qualara.ae.asbfwriter.AsbfWriter".equals(className)) {
                props.put("type", "asbf");
            } else {
                // Any other writer class is rejected with a NO_SUPPORT_OUTPUT_FORMAT LocException.
                // If the class cannot be loaded or instantiated, the exception names the class
                // string.
                try {
                    Writer writer = (Writer) Class.forName(className).newInstance();
                    throw new LocException(Messages.NO_SUPPORT_OUTPUT_FORMAT, new Object[]{writer.getName()});
                } catch (Exception e) {
                    throw new LocException(Messages.NO_SUPPORT_OUTPUT_FORMAT, new Object[]{className});
                }
            }


        } else if (!attributes.isEmpty()) {
            // Reached only when the read properties are empty and the attributes are not. Here
            // is_sequence_file is parsed from a string, so "TRUE" also counts as true.
            props.put("compressor_class", getCompressName(attributes.get("compressor_class")));
            if (Boolean.parseBoolean(attributes.get("is_sequence_file"))) {
                props.put("is_sequence_file", String.valueOf(true));
            }
            String type = attributes.get("type");
            // An empty type, "asbf" or one of the three SPSS binary MIME types all map to "asbf".
            // CSV also copies the two quoting attributes, which may be stored as null values in
            // the HashMap. Any other type is rejected.
            if (StringUtils.isEmpty(type)
                    || "asbf".equals(type)
                    || MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType().equals(type)
                    || MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType().equals(type)
                    || MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType().equals(type)) {
                props.put("type", "asbf");
            } else if (MimeType.TEXT_CSV.getMimeType().equals(type) || "csv".equals(type)) {
                props.put("type", "csv");
                props.put("backslashEscape", attributes.get("backslashEscape"));
                props.put("doubleQuoteValue", attributes.get("doubleQuoteValue"));
                props.put("valueClass", "org.apache.hadoop.io.Text");
            } else if (MimeType.APPLICATION_VND_HADOOP_SEQUENCE_FILE.getMimeType().equals(type) || "seq".equals(type)) {
                props.put("type", "seq");
            } else {
                throw new LocException(Messages.NO_SUPPORT_OUTPUT_FORMAT, new Object[]{type});
            }
        }

        return props;
    }


    /**
     * Loads the named DataCompressorCodec class, instantiates it and returns the class name of its
     * codec. Any failure, including a null or unknown name, yields "", which matches the default
     * set in buildOutputProps.
     */
    private static String getCompressName(String asName) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends DataCompressorCodec> c = (Class<? extends DataCompressorCodec>) Class.forName(asName);
            return c.newInstance().getCodecClass().getName();
        } catch (Exception e) {
            return "";
        }
    }
}
