/*
 * Supplies the time-of-day formats to StockDateTimeConverter and turns the parsed Date into the
 * internal time value, keeping only the position within the day.
 */
package com.qualara.ae.valueconverter;

import com.qualara.ae.helpers.DateTimeHelper;
import com.qualara.utilities.functional.Tuple2;

import java.util.Collection;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Converts text to a time of day: seconds since midnight.
 */
class TimeConverter extends StockDateTimeConverter {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * "10:30 pm" and "10:30pm" both match the last pattern; "hh:mm a" is tried first, and "hh:mma"
     * is tried when that parse throws.
     */
    private static final Collection<Tuple2<Pattern, String[]>> STOCK = patterns(new String[][] {
        { "\\d{1,2}:\\d{2}:\\d{2}", "HH:mm:ss" },
        { "\\d{1,2}:\\d{2}:\\d{2}\\.\\d{1,3}", "HH:mm:ss.SSS" },
        { "\\d{1,2}:\\d{2}", "HH:mm" },
        { "\\d{1,2}:\\d{2}:\\d{2} ?[AaPp][Mm]", "hh:mm:ss a", "hh:mm:ssa" },
        { "\\d{1,2}:\\d{2} ?[AaPp][Mm]", "hh:mm a", "hh:mma" } });

    @Override
    protected Collection<Tuple2<Pattern, String[]>> getStockPatterns() {
        return STOCK;
    }

    @Override
    protected Double getInternal(Date date) {
        // floorMod keeps the remainder non-negative even for epochs before 1970: -3600000 (23:00
        // the previous day) gives 82800000, so the result is always within 0 to one day.
        return DateTimeHelper.convertToCFTimeTimestamp(Math.floorMod(date.getTime(), DAY_MILLIS));
    }

    @Override
    protected Tuple2<DateTimePostProcessor, String> preProcess(String value) {
        // Time text has no year, so it is passed on unchanged and the no-op post-processor is
        // used.
        return new Tuple2<DateTimePostProcessor, String>(NO_OP_POST_PROCESSOR, value);
    }

    @Override
    public ValueType getType() {
        return ValueType.TIME;
    }
}
