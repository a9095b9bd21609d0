package com.qualara.ae.csvwriter;

import com.qualara.ae.helpers.DateTimeHelper;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * Writes records as delimited text, one line each, in the order of the data model's fields (without a
 * data model: each record's values in order, and no header). Settings: delimiter (default ","), quote
 * (default "\""), charset (default UTF-8), hasHeader (true: a first line of field names, which the
 * delimited parser reads back with the same setting). A missing value is
 * written as nothing, an empty string as two quotes; a text holding the delimiter, a quote or a line
 * break is quoted, its quotes doubled. Dates, times and timestamps are written as yyyy-MM-dd, HH:mm:ss
 * and yyyy-MM-dd HH:mm:ss (UTC).
 */
public class CsvWriter implements Writer {

    public static final String NAME = "csv";

    private java.io.Writer out;
    private String delimiter = ",";
    private String quote = "\"";
    private int numFields;

    public void init(OutputStream outputStream, DataModel dataModel, Properties properties) {
        Properties props = properties != null ? properties : new Properties();
        Object d = props.get("delimiter");
        if (d != null && !d.toString().isEmpty()) {
            delimiter = d.toString();
        }
        Object q = props.get("quote");
        if (q != null) {
            quote = q.toString();
        }
        Object charset = props.get("charset");
        out = new BufferedWriter(new OutputStreamWriter(outputStream,
                Charset.forName(charset != null ? charset.toString() : "UTF-8")));
        numFields = dataModel == null ? -1 : dataModel.getFields().getNumberOfFields();
        Object header = props.get("hasHeader");
        if (dataModel != null && header != null && Boolean.parseBoolean(header.toString())) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < numFields; i++) {
                if (i > 0) {
                    line.append(delimiter);
                }
                line.append(quoteIfNeeded(dataModel.getFields().getField(i).getName()));
            }
            writeLine(line);
        }
    }

    public void write(Record record) {
        StringBuilder line = new StringBuilder();
        int n = numFields < 0 ? record.getNumFields() : numFields;
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                line.append(delimiter);
            }
            DataVal value = i < record.getNumFields() ? record.getField(i) : null;
            if (value != null && !value.isNull()) {
                line.append(quoteIfNeeded(toText(value)));
            }
        }
        writeLine(line);
    }

    /**
     * @return the text of a non-null value
     */
    private static String toText(DataVal value) {
        double number = value.getUnderlyingValue() instanceof Number ? ((Number) value.getUnderlyingValue()).doubleValue() : 0;
        switch (value.getDataType()) {
            case DATE:
                return DateTimeHelper.formatDate(number);
            case TIME:
                return DateTimeHelper.formatTime(number);
            case TIMESTAMP:
                return DateTimeHelper.formatTimestamp(number);
            default:
                return value.toString();
        }
    }

    private String quoteIfNeeded(String text) {
        if (quote.isEmpty()) {
            return text;
        }
        if (text.isEmpty() || text.contains(delimiter) || text.contains(quote) || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
            return quote + text.replace(quote, quote + quote) + quote;
        }
        return text;
    }

    private void writeLine(CharSequence line) {
        try {
            out.append(line).append('\n');
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() throws IOException {
        if (out != null) {
            out.close();
            out = null;
        }
    }

    public String getName() {
        return NAME;
    }
}
