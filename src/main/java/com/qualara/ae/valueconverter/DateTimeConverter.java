/*
 * Turns trimmed text into a Double by parsing it as a date or time, and the subclass computes the
 * number from the parsed Date. valueOf(String) first asks preProcess for a post-processor and then
 * tries the cached bestMatch format. Failing that, it tries the configured formats, then the
 * regex-gated stock formats and the subclass Parser in discovery mode. Whichever format succeeds
 * is cached for the next value and, in discovery mode, counted for getPatterns. A leading '-'
 * removed by preProcessForBCE is undone after parsing by BCE_POST_PROCESSOR, which negates the
 * year.
 */
package com.qualara.ae.valueconverter;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.qualara.ae.helpers.DateTimeHelper;
import com.qualara.utilities.functional.Tuple2;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * An instance keeps bestMatch, timeZone and discoveredPatterns across calls, so how one value is
 * parsed depends on the values converted before it.
 */
abstract class DateTimeConverter extends ConverterSupport<Double> {

    private static final String DIGITS_REGEX = "(\\p{Digit}+)";
    private static final String HEX_DIGITS_REGEX = "(\\p{XDigit}+)";
    private static final String EXP_REGEX = "[eE][+-]?(\\p{Digit}+)";
    /**
     * Accepts a decimal or hexadecimal floating-point literal with optional sign, exponent and f/d
     * suffix, or NaN or Infinity, padded by characters U+0000 to U+0020; " -1.5e3 " and "0x1p4"
     * match, "2024-01-05" does not.
     */
    private static final String FLOATING_POINT_REGEX =
        ("[\\x00-\\x20]*" + // Optional leading "whitespace"
                "[+-]?" + // Optional sign character
                "(NaN|" + // "NaN" string
                "Infinity|" + // "Infinity" string
                "(((" + DIGITS_REGEX + "(\\.)?(" + DIGITS_REGEX + "?)(" + EXP_REGEX + ")?)|" +
                // Digits ._opt Digits_opt Exponent_opt
                "(\\.(" +
                // . Digits Exponent?
                DIGITS_REGEX + ")(" + EXP_REGEX + ")?)|" +
                // Hexadecimal strings
                "((" +
                // 0[xX] HexDigits ._opt BinaryExponent
                "(0[xX]" + HEX_DIGITS_REGEX + "(\\.)?)|" +
                // 0[xX] HexDigits_opt . HexDigits BinaryExponent
                "(0[xX]" + HEX_DIGITS_REGEX + "?(\\.)" + HEX_DIGITS_REGEX + "))[pP][+-]?" + DIGITS_REGEX + "))" + "[fFdD]?))" + "[\\x00-\\x20]*");
    // Optional trailing "whitespace"
    private static final Pattern FLOATING_POINT_PATTERN = Pattern.compile(FLOATING_POINT_REGEX);

    protected boolean isDouble(String s) {
        return FLOATING_POINT_PATTERN.matcher(s).matches();
    }

    @Override
    protected String prolog(String value) {
        // Empty input becomes null, which getValueResult reports as a null value without an error.
        return isEmpty(value) ? null : value.trim();
    }

    /**
     * Format that parsed the latest value, tried first next time and dropped on its first failure;
     * its regex is null unless it came from the stock patterns.
     */
    private DateTimePattern bestMatch = null;

    /**
     * Set from the TIME_ZONE property; when absent, formatters use UTC.
     */
    private TimeZone timeZone = null;

    private Map<String, Long> discoveredPatterns = new HashMap<>();

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    public interface DateTimePostProcessor {
        public Date postProcess(Date beforePostProcess);
    }

    private static final class DateTimePattern {

        private Pattern pattern;

        private DateFormat dateFormat;

        private DateTimePattern(Pattern pattern, DateFormat dateFormat) {
            this.pattern = pattern;
            this.dateFormat = dateFormat;
        }

        private Pattern getPattern() {
            return this.pattern;
        }

        private DateFormat getDateFormat() {
            return this.dateFormat;
        }

    }

    @Override
    public Discovery.Pattern[] getPatterns() {
        List<Discovery.Pattern> patterns = new ArrayList<>();
        for (final Map.Entry<String, Long> entry : discoveredPatterns.entrySet()) {
            patterns.add(new Discovery.Pattern() {

                @Override
                public String getFormat() {
                    return entry.getKey();
                }

                @Override
                public long getCount() {
                    return entry.getValue();
                }

            });
        }

        return patterns.toArray(new Discovery.Pattern[0]);
    }

    protected abstract Collection<Tuple2<Pattern, String[]>> getStockPatterns();

    protected abstract Double getInternal(Date date);

    @Override
    public void init(Properties properties) {
        super.init(properties);
        String timeZone = (String) ValueConverter.Property.TIME_ZONE.from(properties);
        if (timeZone != null) {
            this.timeZone = TimeZone.getTimeZone(timeZone);
        }
    }

    protected abstract Tuple2<DateTimePostProcessor, String> preProcess(String value);

    protected double valueOf(String value) throws ParseException {
        Tuple2<DateTimePostProcessor, String> tuple = preProcess(value);
        DateTimePostProcessor postProcess = tuple._1();
        value = tuple._2();

        // Example with preProcessForBCE: "-0300-01-01" yields the BCE processor and "0300-01-01";
        // date formats see the unsigned text, while the numeric and Parser paths get the text with
        // its '-' put back.
        String noPostProcessValue = value;
        if (postProcess == BCE_POST_PROCESSOR) {
            noPostProcessValue = "-" + value;
        }

        // No best match
        if (bestMatch == null) {
            // No formats configured and not discovering: accept plain numbers
            // or let the parser guess the format.
            if ((getFormats()).length == 0 && !isDiscovery()) {
                // Is a double
                if (isDouble(noPostProcessValue)) {
                    // Numeric strings such as "12.5" go to the subclass's valueOf(String, double)
                    // instead of date parsing.
                    return valueOf(noPostProcessValue, 0.0d);
                } else {
                    // Try parsing the most common formats
                    try {
                        return valueOf(noPostProcessValue, getParser());
                    } catch (ParseException ignored) {
                    }
                }
            }
            // Also reached after the Parser shortcut fails; with no configured formats this throws
            // at once, so the value becomes an error outside discovery mode.
            try {
                // only try preProcessed postProcess
                // BCE_POST_PROCESSOR for '-...' or NO_OP_POST_PROCESSOR
                return valueOf(value, getFormats(), postProcess);
            } catch (ParseException e) {
                // In discovery mode, try the stock pattern matches, which
                // are slower.
                if (isDiscovery()) {
                    try {
                        return valueOf(value, getStockPatterns(), postProcess);
                    } catch (ParseException ignored) {
                        // If still not a match, then parse so all are tried.
                        if (isDiscovery()) {
                            // Last resort in discovery mode: the Parser sees the '-'-restored text
                            // and its ParseException propagates.
                            return valueOf(noPostProcessValue, getParser());
                        } else {
                            throw ignored;
                        }
                    }
                } else {
                    throw e;
                }
            }
        } else {
            // Use the best known match.
            Pattern pattern = bestMatch.getPattern();
            // A value that does not match the cached stock regex skips the format without parsing
            // and falls to the reset below.
            if (pattern != null) {
                try {
                    if (pattern.matcher(value).matches()) {
                        DateFormat dateFormat = bestMatch.getDateFormat();
                        Date date = dateFormat.parse(value);
                        date = postProcess.postProcess(date);
                        // The cast holds because bestMatch only stores formats built by
                        // createDateFormat or cast to SimpleDateFormat from the Parser result.
                        addDiscoveredPattern(((SimpleDateFormat) dateFormat).toPattern());
                        return getInternal(date);
                    }
                } catch (Exception ignored) {
                }
            } else {
                // Formats cached from configured formats or the Parser have no regex and are tried
                // directly; any exception, including from post-processing, falls to the reset.
                try {
                    DateFormat dateFormat = bestMatch.getDateFormat();
                    Date date = dateFormat.parse(value);
                    date = postProcess.postProcess(date);
                    addDiscoveredPattern(((SimpleDateFormat) dateFormat).toPattern());
                    return getInternal(date);
                } catch (Exception ignored) {
                }
            }
            // Any failure of the cached format drops it and reruns the full sequence on the
            // value as given (its '-' restored). Because bestMatch is now null, this cannot
            // recurse more than once.
            bestMatch = null;
            return valueOf(noPostProcessValue);
        }
    }

    abstract double valueOf(String sValue, double format) throws ParseException;

    /**
     * Uses a strategy to discover the date/time.
     * 
     * @param sValue A date/time string that needs to be converted.
     * @param parser The parser to use to discover the format.
     */
    private double valueOf(String sValue, Parser parser) throws ParseException {
        // The parser picks the format itself; a reported format is counted and cached without a
        // regex, and the parser's own value is returned.
        ParseResult parseResult = parser.parse(sValue);
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) (Object) parseResult.getFormat();
        if (simpleDateFormat != null) {
            addDiscoveredPattern(simpleDateFormat.toPattern());
            // Best guess for now. If this fails, then runs the sequence slower.
            bestMatch = new DateTimePattern(null, simpleDateFormat);
        }
        return (Double) parseResult.getValue();
    }

    protected abstract Parser getParser();

    private double valueOf(String sValue, String[] formats, DateTimePostProcessor postProcess) throws ParseException {
        // Each format gets a fresh non-lenient formatter; the first that both parses and
        // post-processes wins, and any exception moves on to the next.
        TimeZone timeZone = this.timeZone != null ? this.timeZone : UTC;
        for (String format : formats) {
            DateFormat dateFormat = createDateFormat(format, timeZone);
            try {
                Date date = dateFormat.parse(sValue);
                date = postProcess.postProcess(date);
                addDiscoveredPattern(format);

                // No pattern given, so later values try this format directly.
                // Best guess
                bestMatch = new DateTimePattern(null, dateFormat);

                return getInternal(date);
            } catch (Exception ignored) {
            }
        }

        // Reached when formats is empty or none succeeded; the message is the value and the offset
        // 0.
        throw new ParseException(sValue, 0);
    }

    private double valueOf(String sValue, Collection<Tuple2<Pattern, String[]>> patterns, DateTimePostProcessor postProcess) throws ParseException {
        TimeZone timeZone = this.timeZone != null ? this.timeZone : UTC;
        for (Tuple2<Pattern, String[]> tuple : patterns) {
            Pattern pattern = tuple._1();
            String[] formats = tuple._2();

            // The regex gates each group, so a stock format group is parsed only for values of its
            // shape.
            if (pattern.matcher(sValue).matches()) {
                for (String format : formats) {
                    DateFormat dateFormat = createDateFormat(format, timeZone);
                    try {
                        Locale loc = getLocale();
                        Date date = dateFormat.parse(sValue);
                        // The ICU parse above must succeed first, or the exception skips this
                        // format before the JDK re-parse replaces its Date.
                        if (loc != null && loc.getLanguage().equals("es"))
                                if (format.equals("E")) {
                                // Spanish day-of-week names are parsed with the JDK formatter instead
                                java.text.SimpleDateFormat jdkFormater = new java.text.SimpleDateFormat(format, loc);
                                date = jdkFormater.parse(sValue);
                                }

                        // Post-processing runs before counting and caching, so its failure leaves
                        // bestMatch unchanged and tries the next format.
                        date = postProcess.postProcess(date);
                        addDiscoveredPattern(format);

                        // Best guess.
                        bestMatch = new DateTimePattern(pattern, dateFormat);

                        return getInternal(date);
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        throw new ParseException(sValue, 0);
    }

    private void addDiscoveredPattern(String pattern) {
        // Outside discovery mode nothing is recorded and getPatterns returns an empty array; three
        // values parsed with "yyyy-MM-dd" leave that key at 3.
        if (isDiscovery()) {
            Long count = discoveredPatterns.get(pattern);
            if (count == null) {
                count = 0L;
            }
            count++;
            discoveredPatterns.put(pattern, count);
        }
    }

    protected DateFormat createDateFormat(String format, TimeZone timeZone) {
        DateFormat dateFormat = new SimpleDateFormat(format, getLocale());
        Calendar c = DateTimeHelper.getGregorianCalendar();
        c.setTimeZone(timeZone);
        dateFormat.setCalendar(c);
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        dateFormat.setLenient(false);
        return dateFormat;
    }

	@Override
	public ValueResult<Double> getValueResult(final String value, ValueConverter.ValueType valueType) {
		return new ValueResult<Double>() {

			// Declared before result so this initializer runs first; placed after, it would reset
			// the error that convert sets.
			private boolean error = false;
			// Conversion runs once, when the object is built; getValue and isError only read
			// stored fields.
			private Double result = convert();

			@Override
			public Double getValue() {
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

			private Double convert() {
				String v = prolog(value);
				try {
					if (isEmpty(v)) {
						return null;
					} else {
						return valueOf(v);
					}
				} catch (ParseException ignored) {
					error = true;
					return null;
				}
			}
		};
	}

    protected Tuple2<DateTimePostProcessor, String> preProcessForBCE(String value) {
        // handle value starting with '-'
        if (value != null && value.length() > 0 && value.charAt(0) == '-') {
            return new Tuple2<DateTimePostProcessor, String>(BCE_POST_PROCESSOR, value.substring(1));
        }
        return new Tuple2<DateTimePostProcessor, String>(NO_OP_POST_PROCESSOR, value);
    }

    public static final DateTimePostProcessor BCE_POST_PROCESSOR = new DateTimePostProcessor() {
        @Override
        public Date postProcess(Date beforePostProcess) {
            DateTimeHelper dth = DateTimeHelper.getInstance();
            Calendar c = DateTimeHelper.getGregorianCalendar();
            c.setTime(beforePostProcess);
            // Negates the YEAR field, so year 44 becomes -44, before
            // DateTimeHelper.adjustNegativeDate is applied.
            c.set(Calendar.YEAR, -1 * c.get(Calendar.YEAR));
            // forces the calendar to recompute its fields
            c.getTimeInMillis();
            Date midPostProcess = c.getTime();
            Date afterPostProcess = dth.adjustNegativeDate(midPostProcess);
            return afterPostProcess;
        }

    };

    /**
     * valueOf compares processors by reference, so only BCE_POST_PROCESSOR triggers restoring the
     * '-'.
     */
    public static final DateTimePostProcessor NO_OP_POST_PROCESSOR = new DateTimePostProcessor() {
        @Override
        public Date postProcess(Date beforePostProcess) {
            return beforePostProcess;
        }

    };

}
