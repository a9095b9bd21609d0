package com.qualara.ae.regexparser;

import com.qualara.ae.rawrecordprovider.RawRecord;
import com.qualara.ae.rawrecordprovider.RawRecordParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses lines with a regular expression: each capturing group of the setting "pattern" gives one
 * field, in order; named groups ({@code (?<name>...)}) name the fields when no data model is declared
 * (else field1, field2, ...).
 * A line the pattern does not match is a bad record. Other settings are those of
 * {@link RawRecordParser}.
 */
public class RegexParser extends RawRecordParser {

    public static final String NAME = "regex_parser";

    private static final Pattern GROUP_NAME = Pattern.compile("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>");

    private Pattern pattern;

    @Override
    protected void configure(Properties properties) {
        Object p = properties.get("pattern");
        pattern = p instanceof Pattern ? (Pattern) p : Pattern.compile(p == null ? "(.*)" : p.toString());
    }

    @Override
    protected String[] getFieldNames() {
        int count = pattern.matcher("").groupCount();
        List<String> names = new ArrayList<String>();
        Matcher m = GROUP_NAME.matcher(pattern.pattern());
        while (m.find()) {
            names.add(m.group(1));
        }
        if (names.size() != count) {
            names.clear();
            for (int i = 1; i <= count; i++) {
                names.add("field" + i);
            }
        }
        return names.toArray(new String[0]);
    }

    @Override
    protected String[] split(RawRecord raw) {
        Matcher m = pattern.matcher(raw.getCharRecord());
        if (!m.matches()) {
            return null;
        }
        String[] fields = new String[m.groupCount()];
        for (int i = 0; i < fields.length; i++) {
            String text = m.group(i + 1);
            fields[i] = text == null || text.isEmpty() ? null : text;
        }
        return fields;
    }

    public String getName() {
        return NAME;
    }
}
