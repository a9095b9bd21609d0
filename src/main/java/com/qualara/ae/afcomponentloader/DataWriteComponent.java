/*
 * Writes its input to a file while passing the records through. execute() only checks the
 * parameters and the writer format, and returns a channel. That channel's getRecordIterator
 * creates the folders and the file, opens the writer and, when asked, writes the data model. Its
 * iterator then writes each record as next() hands it on, and closes the writer when hasNext()
 * first finds the input exhausted. If the input or the writer fails, the writer is closed quietly
 * and the failure is passed on.
 */
package com.qualara.ae.afcomponentloader;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.io.RuntimeIOException;
import com.qualara.utilities.path.Path;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

/**
 * Writes its input to a file ("dataDestination") with the writer registered for "format", else
 * for the file's extension, and the data model as XML to "dataModelDestination" when given; the
 * other parameters are the writer's settings. The records pass on unchanged as they are written;
 * the files are complete once the channel is drained.
 */
public class DataWriteComponent implements BuiltInComponent {

    public static final String ID = "datawrite";

    public ComponentDescriptor getDescriptor() {
        return BuiltInComponent.descriptor(ID);
    }

    /**
     * Every check is made before anything is written, so a missing destination or an unknown
     * format fails before a file is created.
     */
    public RecordChannel execute(final RecordChannel input, Parameters params, final ExecutionContext ctx) {
        if (input == null) {
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, "No data to write");
        }
        final Path file = FileComponents.resolve(ctx, FileComponents.required(params, "dataDestination"));
        final String dmLocation = FileComponents.text(params, "dataModelDestination");
        final String format = FileComponents.format(writerFormat(params), file);
        final Properties settings = FileComponents.settings(params,
                new HashSet<String>(Arrays.asList("dataDestination", "dataModelDestination", "format")));
        // Only checks that a writer is registered for the format; the writer itself is created
        // later, in getRecordIterator.
        if (!FileComponents.io().hasRegisteredWriter(format)) {
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED_WITH_REASON, "No writer for " + format);
        }
        return new RecordChannel() {
            public String getName() {
                return file.lastPart();
            }

            public DataModel getDataModel() {
                return input.getDataModel();
            }

            // Each call opens a new writer and overwrites the file, so the channel is meant to be
            // iterated once.
            public RecordIterator<Record> getRecordIterator() {
                final RecordIterator<? extends Record> in = input.getRecordIterator();
                final FileSystemProvider fs = FileComponents.fileSystem(ctx);
                final Writer writer = FileComponents.io().createWriter(format);
                // Parent folders are created first, so a destination in a folder that does not
                // exist yet still works.
                fs.createFolder(file.dropLast(), true);
                writer.init(fs.createFile(file, true), input.getDataModel(), settings);
                try {
                    // An empty destination writes no data model, just like a missing one; the
                    // input must also have a data model.
                    if (dmLocation != null && !dmLocation.isEmpty() && input.getDataModel() != null) {
                        Path dm = FileComponents.resolve(ctx, dmLocation);
                        fs.createFolder(dm.dropLast(), true);
                        fs.createFile(IOUtils.stringToInputStream(input.getDataModel().toXmlString()), dm, true);
                    }
                } catch (RuntimeException e) {
                    closeQuietly(writer);
                    throw e;
                }
                return new RecordIterator<Record>() {
                    private boolean open = true;

                    // The first call that finds no more input closes the writer; the open flag
                    // stops later calls from closing it again.
                    public boolean hasNext() {
                        boolean more;
                        try {
                            more = in.hasNext();
                        } catch (RuntimeException e) {
                            abort();
                            throw e;
                        }
                        if (!more && open) {
                            open = false;
                            try {
                                writer.close();
                            } catch (IOException e) {
                                throw new RuntimeIOException(e);
                            }
                        }
                        return more;
                    }

                    // Each record is written before it is returned, so the file has exactly the
                    // records the consumer has taken.
                    public Record next() {
                        try {
                            Record r = in.next();
                            writer.write(r);
                            return r;
                        } catch (RuntimeException e) {
                            abort();
                            throw e;
                        }
                    }

                    // Closes the writer once, quietly, so that the input's or writer's exception
                    // is the one thrown.
                    private void abort() {
                        if (open) {
                            open = false;
                            closeQuietly(writer);
                        }
                    }
                };
            }
        };
    }

    /**
     * Swallows every exception, including runtime ones, from close.
     */
    private static void closeQuietly(Writer writer) {
        try {
            writer.close();
        } catch (Exception ignored) {
            // the original failure is the one reported
        }
    }

    /**
     * The "format" given, else the name the writer class of the "writer" struct ({class, config}, as
     * the engine's writer parameters are built) is registered under.
     */
    private static String writerFormat(Parameters params) {
        String given = FileComponents.text(params, "format");
        Parameter writer = params.get("writer");
        // An explicit "format" wins. Without a "writer" struct the result is null, and
        // FileComponents.format then falls back to the file's extension.
        if (given != null || writer == null || !(writer.getValue() instanceof StructParamValue)) {
            return given;
        }
        Parameter cls = ((StructParamValue) writer.getValue()).get("class");
        try {
            // The class is loaded without initialising it, by this class's loader. Its registered
            // writer name becomes the format; for example, {"class": name of a registered Writer}
            // gives the name it was registered under.
            return cls == null ? null : FileComponents.io().getWriterName(Class.forName(cls.getValue().getRawValue().toString(),
                    false, DataWriteComponent.class.getClassLoader()).asSubclass(Writer.class));
        } catch (ClassNotFoundException e) {
            // An unknown class gives null, so the format falls back to the extension as well.
            return null;
        }
    }
}
