package com.qualara.ae.valueconverter;

import java.util.Properties;

/**
 * Converts text values to typed values. The settings of a converter are {@link Property} entries of the
 * properties given to {@link Converter#init(Properties)}; {@link #create(ValueType, Properties)} gives the
 * converter of a value type.
 */
public interface ValueConverter {

    /**
     * Converter settings, each stored in properties under its key.
     */
    enum Property {
        /** String: time zone id of date/time values; UTC when absent */
        TIME_ZONE("timeZone"),
        /** String: a {@link TrimType} name */
        TRIM_WHITESPACE("trimWhitespace"),
        /** String: locale, e.g. "en_US" */
        LOCALE("locale"),
        /** String: decimal separator of numbers */
        DECIMAL_SEPARATOR("decimalSeparator"),
        /** String: grouping separator of numbers */
        GROUPING_SEPARATOR("groupingSeparator"),
        /** Boolean: numbers use grouping */
        GROUPING_USED("groupingUsed"),
        /** Boolean: date/time values are handled */
        HANDLE_DATETIME("handleDatetime"),
        /** List of String: date/time formats, tried in order */
        FORMATS("formats"),
        /** Boolean: discover formats and count them */
        DISCOVERY("discovery");

        private final String value;

        private Property(String value) {
            this.value = value;
        }

        /**
         * @return the stored object, or null when absent or when p is null
         */
        public Object from(Properties p) {
            return p == null ? null : p.get(value);
        }

        /**
         * Stores o; ignored when either argument is null.
         */
        public void put(Properties p, Object o) {
            if (p != null && o != null) {
                p.put(value, o);
            }
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * The value types text converts to.
     */
    enum ValueType {
        LONG, DOUBLE, DATE, TIME, TIMESTAMP, UNKNOWN
    }

    /**
     * @return a new converter of the type, initialised with the properties; null for UNKNOWN
     */
    static Converter<?> create(ValueType type, Properties properties) {
        ConverterSupport<?> converter;
        switch (type) {
            case LONG:
                converter = new LongConverter();
                break;
            case DOUBLE:
                converter = new DoubleConverter();
                break;
            case DATE:
                converter = new DateConverter();
                break;
            case TIME:
                converter = new TimeConverter();
                break;
            case TIMESTAMP:
                converter = new TimestampConverter();
                break;
            default:
                return null;
        }
        converter.init(properties);
        return converter;
    }
}
