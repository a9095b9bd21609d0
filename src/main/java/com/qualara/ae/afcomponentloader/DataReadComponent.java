package com.qualara.ae.afcomponentloader;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.iodatadef.parser.DataModelProvider;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.componentapi.componenttype.RecordProducer;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;

import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Reads a file ("location") with the parser registered for "parser", else for the file's
 * extension; the other parameters are the parser's settings (e.g. "delimiter", "dataModel").
 */
public class DataReadComponent implements BuiltInComponent, RecordProducer {

    public static final String ID = "dataread";

    public ComponentDescriptor getDescriptor() {
        return BuiltInComponent.descriptor(ID);
    }

    public RecordChannel execute(RecordChannel input, Parameters params, ExecutionContext ctx) {
        Path file = FileComponents.resolve(ctx, FileComponents.required(params, "location"));
        String format = FileComponents.format(FileComponents.text(params, "parser"), file);
        Parser parser = FileComponents.io().createParser(format);
        if (parser == null) {
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED_WITH_REASON, "No parser for " + format);
        }
        parser.init(FileComponents.fileSystem(ctx).readFile(file),
                FileComponents.settings(params, new HashSet<String>(Arrays.asList("location", "parser"))));
        return new ParsedChannel(AFUtils.iterableToRecordChannel(file.lastPart(),
                parser instanceof DataModelProvider ? ((DataModelProvider) parser).getDataModel() : null, parser), parser);
    }

    /** The parser's records; closing the channel closes the parser (and its file). */
    private static class ParsedChannel implements RecordChannel, Closeable {
        private final RecordChannel records;
        private final Parser parser;

        ParsedChannel(RecordChannel records, Parser parser) {
            this.records = records;
            this.parser = parser;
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

        public void close() throws IOException {
            if (parser instanceof Closeable) {
                ((Closeable) parser).close();
            }
        }
    }
}
