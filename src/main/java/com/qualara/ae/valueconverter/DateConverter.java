/*
 * Supplies the date formats and the conversion to the internal day value for
 * StockDateTimeConverter, whose parse picks the formats of the first pattern the whole text
 * matches. It then passes the parsed Date through the BCE post-processor and getInternal. Text
 * that is a plain number is taken as the internal value without parsing.
 */
package com.qualara.ae.valueconverter;

import com.qualara.ae.helpers.DateTimeHelper;
import com.qualara.utilities.functional.Tuple2;

import java.util.Collection;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Converts text to a date: whole days since 1970-01-01. A leading '-' marks a year BCE.
 */
class DateConverter extends StockDateTimeConverter {

    /**
     * For text such as "03/04/2021", MM/dd/yyyy is tried first, and dd/MM/yyyy only when that
     * parse throws; "20210304" matches only the eight-digit pattern.
     */
    private static final Collection<Tuple2<Pattern, String[]>> STOCK = patterns(new String[][] {
        { "\\d{4}-\\d{1,2}-\\d{1,2}", "yyyy-MM-dd" },
        { "\\d{4}/\\d{1,2}/\\d{1,2}", "yyyy/MM/dd" },
        { "\\d{1,2}/\\d{1,2}/\\d{4}", "MM/dd/yyyy", "dd/MM/yyyy" },
        { "\\d{1,2}\\.\\d{1,2}\\.\\d{4}", "dd.MM.yyyy" },
        { "\\d{1,2}-\\p{L}{3}-\\d{4}", "dd-MMM-yyyy" },
        { "\\d{8}", "yyyyMMdd" } });

    @Override
    protected Collection<Tuple2<Pattern, String[]>> getStockPatterns() {
        return STOCK;
    }

    @Override
    protected Double getInternal(Date date) {
        return DateTimeHelper.convertToCFDate(date.getTime());
    }

    @Override
    protected Tuple2<DateTimePostProcessor, String> preProcess(String value) {
        return preProcessForBCE(value);
    }

    @Override
    public ValueType getType() {
        return ValueType.DATE;
    }
}
