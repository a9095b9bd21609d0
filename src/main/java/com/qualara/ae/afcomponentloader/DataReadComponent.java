/*
 * Reads one or more files as a single record channel. execute() turns "location" into an ordered
 * list of files: each folder is expanded to its visible entries in name order, and any other entry
 * is kept as it is. The list goes to ParsedChannel, which opens the first file at once to learn
 * the channel's name and data model. Later files are opened lazily, one at a time, as the record
 * iterator drains the file before them. Each file gets its own parser, chosen from "parser" or
 * else from that file's extension.
 */
package com.qualara.ae.afcomponentloader;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.iodatadef.parser.DataModelProvider;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.componentapi.componenttype.RecordProducer;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.RuntimeIOException;
import com.qualara.utilities.path.Path;

import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Reads a file ("location", or a list of files read one after the other; a folder stands for its
 * files) with the parser registered for "parser", else for the file's extension; the other
 * parameters are the parser's settings (e.g. "delimiter", "dataModel").
 */
public class DataReadComponent implements BuiltInComponent, RecordProducer {

    public static final String ID = "dataread";

    public ComponentDescriptor getDescriptor() {
        return BuiltInComponent.descriptor(ID);
    }

    /**
     * Only fails here when no files are found; a missing or unreadable file surfaces later, when
     * its parser is opened.
     */
    public RecordChannel execute(RecordChannel input, Parameters params, ExecutionContext ctx) {
        FileSystemProvider fs = FileComponents.fileSystem(ctx);
        List<Path> files = new ArrayList<Path>();
        Parameter param = params.get("location");
        // A list-valued "location" is read entry by entry. Any other value must be a non-empty
        // string, and required() throws "Missing parameter location" otherwise.
        for (Object l : param != null && param.getValue() instanceof ListParamValue ? (List<?>) param.getValue().getRawValue()
                : Collections.singletonList(FileComponents.required(params, "location"))) {
            Path location = FileComponents.resolve(ctx, l.toString());
            // A path that does not exist is treated as a file and added as it is, so the error
            // comes from reading it.
            if (fs.exists(location) && fs.getMetaData(location).isDir()) {
                // the part files of a job, in name order; hidden ones ("." or "_") are left out
                List<String> names = new ArrayList<String>();
                for (Path entry : fs.readFolder(location)) {
                    names.add(entry.lastPart());
                }
                // Sorting by name gives a stable order; for example part-00000 and part-00001 are
                // read in that order, while "_SUCCESS" and ".crc" are skipped.
                Collections.sort(names);
                for (String n : names) {
                    if (!n.startsWith(".") && !n.startsWith("_")) {
                        files.add(location.appendPart(n));
                    }
                }
            } else {
                files.add(location);
            }
        }
        // Reached when every folder was empty or held only hidden entries, or when the location
        // list had no entries. ParsedChannel relies on at least one file being present.
        if (files.isEmpty()) {
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED_WITH_REASON, "No files to read in location");
        }
        return new ParsedChannel(files, params, ctx);
    }

    /** The parsers' records, file after file; closing the channel closes the parser (and its file) being read. */
    private static class ParsedChannel implements RecordChannel, Closeable, Iterable<Record> {
        private final List<Path> files;
        private final Parameters params;
        private final ExecutionContext ctx;
        private final RecordChannel records;
        /**
         * The parser of the file being read now. It is replaced as each later file is opened.
         */
        private Parser parser;
        /**
         * Index of the next file to open. After file i has been opened it is i + 1, so next <
         * files.size() means more files remain.
         */
        private int next;

        ParsedChannel(List<Path> files, Parameters params, ExecutionContext ctx) {
            this.files = files;
            this.params = params;
            this.ctx = ctx;
            open();
            // The name comes from the first file, and the data model is taken only from the first
            // parser and only if that parser is a DataModelProvider; later files are assumed to
            // share it. The wrapped channel iterates this object, so getRecordIterator ends up in
            // iterator() below.
            records = AFUtils.iterableToRecordChannel(files.get(0).lastPart(),
                    parser instanceof DataModelProvider ? ((DataModelProvider) parser).getDataModel() : null, this);
        }

        private void open() {
            Path file = files.get(next++);
            // For example, "sales.csv" with no "parser" setting uses format "csv"; a name with no
            // dot gives the empty format.
            String format = FileComponents.format(FileComponents.text(params, "parser"), file);
            Parser p = FileComponents.io().createParser(format);
            if (p == null) {
                throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED_WITH_REASON, "No parser for " + format);
            }
            // Every parser gets the same settings: all parameters except "location" and "parser".
            p.init(FileComponents.fileSystem(ctx).readFile(file),
                    FileComponents.settings(params, new HashSet<String>(Arrays.asList("location", "parser"))));
            parser = p;
        }

        public Iterator<Record> iterator() {
            return new Iterator<Record>() {
                private Iterator<Record> current = parser.iterator();

                public boolean hasNext() {
                    // A loop rather than an if, so that empty files are skipped. The finished
                    // parser is closed before the next one is opened, which keeps at most one file
                    // open at a time.
                    while (!current.hasNext() && next < files.size()) {
                        try {
                            close();
                        } catch (IOException e) {
                            throw new RuntimeIOException(e);
                        }
                        open();
                        current = parser.iterator();
                    }
                    return current.hasNext();
                }

                public Record next() {
                    if (!hasNext()) {
                        throw new NoSuchElementException();
                    }
                    return current.next();
                }
            };
        }

        public String getName() {
            return records.getName();
        }

        public DataModel getDataModel() {
            return records.getDataModel();
        }

        public RecordIterator<? extends Record> getRecordIterator() {
            return records.getRecordIterator();
        }

        /**
         * Closes only the current parser; earlier ones were closed while switching files. Parsers
         * that are not Closeable are left as they are.
         */
        public void close() throws IOException {
            if (parser instanceof Closeable) {
                ((Closeable) parser).close();
            }
        }
    }
}
