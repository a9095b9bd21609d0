/*
 * Parses date/time text with a table of regex patterns, each paired with candidate formats, which
 * the concrete converters supply. For each parse, preProcess rewrites the text and gives a
 * post-processor, and the text is matched against the patterns in order. Each format of a matching
 * pattern is then tried in the configured zone until one parses. The resulting Date is
 * post-processed and handed to getInternal; if every attempt fails, a ParseException carrying the
 * original text is thrown.
 */
package com.qualara.ae.valueconverter;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.TimeZone;
import com.qualara.utilities.functional.Tuple2;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * A date/time converter whose parser tries its stock patterns: the formats of the first pattern the
 * text matches, in order. A plain number is taken as the internal value itself.
 */
abstract class StockDateTimeConverter extends DateTimeConverter implements Parser {

    /**
     * UTC unless init finds a TIME_ZONE property; every date format that parse creates uses this
     * zone.
     */
    private TimeZone zone = TimeZone.getTimeZone("UTC");

    /**
     * @param patterns pairs of a regular expression and the formats it selects
     */
    static Collection<Tuple2<Pattern, String[]>> patterns(String[][] patterns) {
        // Element 0 of each row is the regex and the rest are its formats, so a row {"\\d{8}",
        // "yyyyMMdd"} yields one format.
        List<Tuple2<Pattern, String[]>> list = new ArrayList<>();
        for (String[] p : patterns) {
            String[] formats = new String[p.length - 1];
            System.arraycopy(p, 1, formats, 0, formats.length);
            list.add(new Tuple2<>(Pattern.compile(p[0]), formats));
        }
        return list;
    }

    @Override
    public void init(Properties properties) {
        super.init(properties);
        String timeZone = (String) ValueConverter.Property.TIME_ZONE.from(properties);
        if (timeZone != null) {
            zone = TimeZone.getTimeZone(timeZone);
        }
    }

    /**
     * A plain number is returned as the internal value, and the format argument is not used; text
     * that is not a double becomes a ParseException at offset 0.
     */
    @Override
    double valueOf(String sValue, double format) throws ParseException {
        try {
            return Double.parseDouble(sValue);
        } catch (NumberFormatException e) {
            throw new ParseException(sValue, 0);
        }
    }

    @Override
    protected Parser getParser() {
        return this;
    }

    @Override
    public ParseResult parse(String value) throws ParseException {
        Tuple2<DateTimePostProcessor, String> tuple = preProcess(value);
        String text = tuple._2();
        for (Tuple2<Pattern, String[]> stock : getStockPatterns()) {
            // matches() requires the whole preprocessed text to fit the pattern, so a trailing
            // suffix skips that pattern.
            if (stock._1().matcher(text).matches()) {
                for (String format : stock._2()) {
                    // A new format is created for each attempt, so no parse state is shared
                    // between attempts.
                    DateFormat dateFormat = createDateFormat(format, zone);
                    try {
                        // A failing format falls through to the next format, then to any later
                        // matching pattern.
                        Date date = tuple._1().postProcess(dateFormat.parse(text));
                        return new ParseResult(dateFormat, getInternal(date));
                    } catch (ParseException ignored) {
                    }
                }
            }
        }
        throw new ParseException(value, 0);
    }
}
