package com.qualara.ae.valueconverter;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Converts text to numbers. Text with separators configured is read with the locale's number format,
 * other text as a plain or scientific number.
 */
abstract class NumberConverter<T> extends ConverterSupport<T> {

    private static final BigInteger LONG_MIN = BigInteger.valueOf(Long.MIN_VALUE);
    private static final BigInteger LONG_MAX = BigInteger.valueOf(Long.MAX_VALUE);
    private static final BigDecimal DOUBLE_MAX = new BigDecimal(Double.MAX_VALUE);

    @Override
    protected String prolog(String value) {
        return getTrimType().trim(value);
    }

    /**
     * A missing value is null or empty text.
     */
    protected boolean isSystemMissing(String value) {
        return isEmpty(value);
    }

    /**
     * True when a decimal or grouping separator is configured or grouping is used.
     */
    protected boolean hasSeparators() {
        return getDecimalSeparator() != null || getGroupingSeparator() != null || getGroupingUsed();
    }

    protected abstract T parseWithSeparators(String value);

    protected abstract T parseWithoutSeparators(String value);

    /**
     * Reads plain or scientific notation ("1.5e3"). An integral value gives a Long, or a BigInteger
     * outside the long range and within the double range; any other a Double.
     *
     * @throws NumberFormatException when the text is not a number
     */
    protected Number parseScientificNotation(String value) {
        BigDecimal decimal = new BigDecimal(value);
        if (decimal.signum() == 0) {
            // keeps the sign of "-0.0" for the caller's negative zero check
            return value.indexOf('.') < 0 && value.indexOf('e') < 0 && value.indexOf('E') < 0
                    ? (Number) 0L : (Number) Double.valueOf(value);
        }
        BigDecimal stripped = decimal.stripTrailingZeros();
        if (stripped.scale() <= 0 && stripped.abs().compareTo(DOUBLE_MAX) <= 0) {
            BigInteger integer = stripped.toBigIntegerExact();
            return integer.compareTo(LONG_MIN) >= 0 && integer.compareTo(LONG_MAX) <= 0
                    ? (Number) integer.longValue() : (Number) integer;
        }
        return decimal.doubleValue();
    }

    /**
     * A new number format of the locale, with the configured separators and grouping.
     */
    protected NumberFormat getNumberFormat() {
        NumberFormat numberFormat = NumberFormat.getInstance(getLocale());
        if (numberFormat instanceof DecimalFormat) {
            DecimalFormat decimalFormat = (DecimalFormat) numberFormat;
            DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
            if (!isEmpty(getDecimalSeparator())) {
                symbols.setDecimalSeparator(getDecimalSeparator().charAt(0));
            }
            if (!isEmpty(getGroupingSeparator())) {
                symbols.setGroupingSeparator(getGroupingSeparator().charAt(0));
            }
            decimalFormat.setDecimalFormatSymbols(symbols);
        }
        numberFormat.setGroupingUsed(getGroupingUsed());
        return numberFormat;
    }
}
