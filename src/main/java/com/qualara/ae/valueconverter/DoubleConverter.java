/*
 * Reads text into a Double, or into a null value when the trimmed text is empty. Text is read with
 * the locale number format when separators or grouping are configured, and otherwise as plain or
 * scientific notation. A NumberFormatException from either path gives an error result with a null
 * value.
 */
package com.qualara.ae.valueconverter;

import com.ibm.icu.text.NumberFormat;

import java.text.ParsePosition;

/**
 * Converts text to a Double.
 */
class DoubleConverter extends NumberConverter<Double> {

    @Override
    public ValueResult<Double> getValueResult(final String value, ValueConverter.ValueType valueType) {
        boolean error = false;
        Double result = null;
        String v = prolog(value);
        try {
            if (!isSystemMissing(v)) {
                result = hasSeparators() ? parseWithSeparators(v) : parseWithoutSeparators(v);
            }
        } catch (NumberFormatException ignored) {
            error = true;
        }
        final boolean isError = error;
        final Double converted = result;
        return new ValueResult<Double>() {
            public Double getValue() {
                return converted;
            }

            public boolean isError() {
                return isError;
            }

            public boolean isOverflow() {
                // For example, "1e400" is beyond the double range, so parseScientificNotation
                // returns decimal.doubleValue(), which is Infinity, and the result is flagged as
                // overflow.
                return converted != null && converted.isInfinite();
            }
        };
    }

    @Override
    public ValueType getType() {
        return ValueType.DOUBLE;
    }

    @Override
    protected Double parseWithoutSeparators(String v) {
        // parseScientificNotation may return a Long, a BigInteger or a Double, and doubleValue
        // turns each of them into a double.
        return parseScientificNotation(v).doubleValue();
    }

    @Override
    protected Double parseWithSeparators(String v) {
        NumberFormat numberFormat = getNumberFormat();
        // Strict parsing makes malformed grouping fail instead of being read loosely.
        numberFormat.setParseStrict(true);
        ParsePosition parsePosition = new ParsePosition(0);
        Number number = numberFormat.parse(v, parsePosition);
        // the whole text must be read
        if (number == null || parsePosition.getIndex() < v.length()) {
            throw new NumberFormatException(v);
        }
        return number.doubleValue();
    }
}
