/*
 * Converts trimmed text to a Long. It uses a strict NumberFormat when hasSeparators is set, and
 * otherwise a fast Long.valueOf path with a scientific-notation fallback. Both accept only
 * integral results in the long range and throw NumberFormatException otherwise, which
 * getValueResult turns into a null value with the error flag set.
 */
package com.qualara.ae.valueconverter;

import com.ibm.icu.text.NumberFormat;

import java.math.BigInteger;
import java.text.ParsePosition;

class LongConverter extends NumberConverter<Long> {

	@Override
	public ValueResult<Long> getValueResult(final String value, ValueConverter.ValueType valueType) {
		return new ValueResult<Long>() {

			// Declared before result so this initializer does not overwrite the error that convert
			// sets.
			private boolean error = false;
			private Long result = convert();

			@Override
			public Long getValue() {
				return result;
			}

			@Override
			public boolean isError() {
				return error;
			}

			@Override
			public boolean isOverflow() {
				return false;
			}

			private Long convert() {
				String v = prolog(value);
				try {
					// A system-missing value gives null without an error.
					if (isSystemMissing(v)) {
						return null;
					} else {
						return convert(hasSeparators() ? parseWithSeparators(v) : parseWithoutSeparators(v), v);
					}
				} catch (NumberFormatException ignored) {
					error = true;
					return null;
				}
			}

			private Long convert(Long longValue, String v) {
				return longValue;
			}
		};
	}

	@Override
	public ValueType getType() {
		return ValueType.LONG;
	}

	@Override
	protected Long parseWithoutSeparators(String v) {
		// Try to parse a long quickly
		if (v.indexOf('.') < 0) {
			try {
				return Long.valueOf(v);
			} catch (NumberFormatException ignored) {
			}
		}

		Number number = parseScientificNotation(v);

		// Check for negative zero since we're here
		if (number instanceof Double && ((Double) number).doubleValue() == -0.0) {
			number = 0L;
		}

		if (number instanceof BigInteger) {
			// Reject values outside the long range
			BigInteger bigNumber = (BigInteger) number;
			// A BigInteger such as 10^19 is above Long.MAX_VALUE and is rejected rather than
			// wrapped by longValue.
			if (bigNumber.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0 || bigNumber.compareTo(BigInteger.valueOf(Long.MIN_VALUE)) < 0) {
				throw new NumberFormatException();
			}
		} else if (!(number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte)) {
			// Not an integral value
			throw new NumberFormatException();
		}

		return number.longValue();
	}

	@Override
	protected Long parseWithSeparators(String v) {
		NumberFormat numberFormat = getNumberFormat();
		numberFormat.setParseStrict(true);
		ParsePosition parsePosition = new ParsePosition(0);
		Number number = numberFormat.parse(v, parsePosition);
		if (number == null) {
			throw new NumberFormatException();
		}
		// A partial parse fails: "12abc" stops at index 2, short of length 5.
		if (parsePosition.getIndex() < v.length()) {
			throw new NumberFormatException();
		}

		// Check for negative zero since we're here
		if (number instanceof Double && ((Double) number).doubleValue() == -0.0) {
			number = 0L;
		}

		// Reject values outside the long range
		if (number instanceof BigInteger) {
			BigInteger bigNumber = (BigInteger) number;
			if (bigNumber.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0 || bigNumber.compareTo(BigInteger.valueOf(Long.MIN_VALUE)) < 0) {
				throw new NumberFormatException();
			}
		} else if (!(number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte)) {
			// Not an integral value
			throw new NumberFormatException();
		}

		return number.longValue();
	}
}
