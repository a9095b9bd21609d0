package com.qualara.ae.fixedparser;

import com.qualara.ae.rawrecordprovider.RawRecord;
import com.qualara.ae.rawrecordprovider.RawRecordParser;

import java.io.IOException;
import java.util.Collection;
import java.util.Properties;

/**
 * Parses fixed-width text: each field takes the next columns of its width. Settings, besides those of
 * {@link RawRecordParser}: fieldWidths (a collection of numbers, or text "4,10,6"), and recordLength
 * (a number): records of that many bytes with no line breaks, the widths then counted in bytes;
 * without it, one record a line. Values lose their padding spaces, so the last field may end early;
 * a record that ends before its last field starts is bad.
 */
public class FixedParser extends RawRecordParser {

    public static final String NAME = "fixed_parser";

    private int[] widths = new int[0];

    @Override
    protected void configure(Properties properties) {
        Object w = properties.get("fieldWidths");
        if (w instanceof Collection) {
            Collection<?> c = (Collection<?>) w;
            widths = new int[c.size()];
            int i = 0;
            for (Object o : c) {
                widths[i++] = o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim());
            }
        } else if (w != null) {
            String[] parts = w.toString().split(",");
            widths = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                widths[i] = Integer.parseInt(parts[i].trim());
            }
        }
    }

    @Override
    protected int getRecordLength(Properties properties) {
        Object length = properties.get("recordLength");
        return length == null ? 0 : length instanceof Number ? ((Number) length).intValue() : Integer.parseInt(length.toString().trim());
    }

    @Override
    protected String[] split(RawRecord raw) throws IOException {
        boolean chars = raw.getCharRecord() != null;
        int length = chars ? raw.getCharRecord().length() : raw.getByteRecord().length;
        String[] fields = new String[widths.length];
        int start = 0;
        for (int i = 0; i < widths.length; i++) {
            if (start >= length) {
                return null;
            }
            String text = chars ? raw.getCharRecordColumn(start, widths[i]) : raw.getByteRecordColumn(start, widths[i]);
            text = text == null ? "" : text.trim();
            fields[i] = text.isEmpty() ? null : text;
            start += widths[i];
        }
        return fields;
    }

    public String getName() {
        return NAME;
    }
}
