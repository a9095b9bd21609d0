/*
 * Supplies the date-and-time formats to StockDateTimeConverter and converts the full epoch
 * milliseconds of the parsed Date, unlike TimeConverter, which keeps only the remainder within a
 * day. Text goes through the BCE pre-processing before matching.
 */
package com.qualara.ae.valueconverter;

import com.qualara.ae.helpers.DateTimeHelper;
import com.qualara.utilities.functional.Tuple2;

import java.util.Collection;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Converts text to a timestamp: seconds since 1970-01-01 00:00 UTC. A leading '-' marks a year BCE.
 */
class TimestampConverter extends StockDateTimeConverter {

    /**
     * The fractional-second patterns are separate because the patterns without fractions require
     * the text to end after the seconds. "2021-03-04T10:30" matches the [ T] row, where the 'T'
     * format is tried after the space format throws; slash dates try MM/dd before dd/MM.
     */
    private static final Collection<Tuple2<Pattern, String[]>> STOCK = patterns(new String[][] {
        { "\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{2}:\\d{2}", "yyyy-MM-dd HH:mm:ss" },
        { "\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{2}:\\d{2}", "yyyy-MM-dd'T'HH:mm:ss" },
        { "\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{2}:\\d{2}\\.\\d{1,3}", "yyyy-MM-dd HH:mm:ss.SSS" },
        { "\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{2}:\\d{2}\\.\\d{1,3}", "yyyy-MM-dd'T'HH:mm:ss.SSS" },
        { "\\d{4}-\\d{1,2}-\\d{1,2}[ T]\\d{1,2}:\\d{2}", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm" },
        { "\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{2}:\\d{2}", "yyyy/MM/dd HH:mm:ss" },
        { "\\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d{2}:\\d{2}", "MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss" },
        { "\\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d{2}", "MM/dd/yyyy HH:mm", "dd/MM/yyyy HH:mm" } });

    @Override
    protected Collection<Tuple2<Pattern, String[]>> getStockPatterns() {
        return STOCK;
    }

    @Override
    protected Double getInternal(Date date) {
        return DateTimeHelper.convertToCFTimeTimestamp(date.getTime());
    }

    @Override
    protected Tuple2<DateTimePostProcessor, String> preProcess(String value) {
        // The post-processor returned with the rewritten text is applied to the parsed Date before
        // getInternal.
        return preProcessForBCE(value);
    }

    @Override
    public ValueType getType() {
        return ValueType.TIMESTAMP;
    }
}
