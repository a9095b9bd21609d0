package com.qualara.ae.delimitedparser;

import com.qualara.ae.rawrecordprovider.RawRecord;
import com.qualara.ae.rawrecordprovider.RawRecordParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Parses delimited text, one record a line. Settings, besides those of {@link RawRecordParser}:
 * delimiter (default ","), quote (default "\"", empty for none). A quoted field may hold delimiters,
 * line breaks and doubled quotes; an empty unquoted field is a missing value, an empty quoted one an
 * empty string. A quote left open at the end of the file makes a bad record.
 */
public class DelimitedParser extends RawRecordParser {

    public static final String NAME = "delimited_parser";

    private String delimiter = ",";
    private String quote = "\"";

    @Override
    protected void configure(Properties properties) {
        Object d = properties.get("delimiter");
        if (d != null && !d.toString().isEmpty()) {
            delimiter = d.toString();
        }
        Object q = properties.get("quote");
        if (q != null) {
            quote = q.toString();
        }
    }

    @Override
    protected String[] split(RawRecord raw) {
        String line = raw.getCharRecord();
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean inQuotes = false;
        boolean quoted = false;
        int i = 0;
        for (;;) {
            if (i >= line.length()) {
                if (inQuotes) {
                    // the quoted field goes on in the next line
                    line = nextLine();
                    if (line == null) {
                        return null;
                    }
                    field.append('\n');
                    i = 0;
                    continue;
                }
                fields.add(quoted || field.length() > 0 ? field.toString() : null);
                return fields.toArray(new String[0]);
            }
            if (inQuotes) {
                if (line.startsWith(quote, i)) {
                    if (line.startsWith(quote, i + quote.length())) {
                        field.append(quote);
                        i += 2 * quote.length();
                    } else {
                        inQuotes = false;
                        i += quote.length();
                    }
                } else {
                    field.append(line.charAt(i++));
                }
            } else if (line.startsWith(delimiter, i)) {
                fields.add(quoted || field.length() > 0 ? field.toString() : null);
                field.setLength(0);
                quoted = false;
                i += delimiter.length();
            } else if (!quote.isEmpty() && field.length() == 0 && !quoted && line.startsWith(quote, i)) {
                inQuotes = true;
                quoted = true;
                i += quote.length();
            } else {
                field.append(line.charAt(i++));
            }
        }
    }

    public String getName() {
        return NAME;
    }
}
