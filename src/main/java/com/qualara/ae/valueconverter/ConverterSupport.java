/*
 * Base for value converters that turns a Properties map into shared settings: locale, accepted
 * formats, discovery flag, trim type, decimal and grouping separators, and a grouping flag.
 * Subclasses read these through the protected getters, so init must run before they reflect any
 * configuration. Until then the defaults apply: default locale, no formats, no trimming, no
 * separators and grouping off. Type discovery is done by trying a conversion to the converter's
 * own type.
 */
package com.qualara.ae.valueconverter;

import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.locale.LocaleUtils;
import com.qualara.utilities.strings.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

abstract class ConverterSupport<T> implements Converter<T>, Discoverer {

    private Locale locale = Locale.getDefault();
    /**
     * Empty rather than null, so the formats can be looped over before init or when no formats are
     * configured.
     */
    private String[] formats = new String[0];
    private boolean discovery = false;
    private TrimType trimType = TrimType.NONE;
    private String decimalSeparator = null;
    private String groupingSeparator = null;
    private boolean groupingUsed = false;

    /**
     * Prepare the untrimmed value string for deserialisation.
     *
     * @param value the untrimmed value string
     * @return the prepared value string
     */
    protected abstract String prolog(final String value);

    /**
     * Is the value string empty?
     *
     * @param value the value string
     * @return true if it's empty
     */
    protected boolean isEmpty(final String value) {
        return StringUtils.isEmpty(value);
    }

    protected Locale getLocale() {
        return this.locale;
    }

    protected String[] getFormats() {
        return this.formats;
    }

    /**
     * Hook applied to each configured format. By default every format is kept unchanged; a
     * subclass can drop a format by returning false first, or rewrite it in the second element.
     */
    protected Tuple2<Boolean, String> acceptFormat(final String format) {
        return new Tuple2<>(Boolean.TRUE, format);
    }

    @Override
    public void init(final Properties properties) {
        final String locale = (String) ValueConverter.Property.LOCALE.from(properties);
        // Unlike the other settings, the locale is assigned even when the property is absent.
        this.locale = LocaleUtils.valueOf(locale);
        final Boolean value = (Boolean) ValueConverter.Property.DISCOVERY.from(properties);
        if (value != null) {
            this.discovery = value;
        }
        final String trimType = (String) ValueConverter.Property.TRIM_WHITESPACE.from(properties);
        if (trimType != null) {
            // A trim name that is not recognised falls back to NONE instead of leaving the field
            // null.
            this.trimType = TrimType.fromString(trimType);
            if (this.trimType == null) {
                this.trimType = TrimType.NONE;
            }
        }
        final List<String> formats = (List<String>) ValueConverter.Property.FORMATS.from(properties);
        if (formats != null) {
            final List<String> list = new ArrayList<>();
            for (final String format : formats) {
                final Tuple2<Boolean, String> t = this.acceptFormat(format);
                if (t._1()) {
                    list.add(t._2());
                }
            }
            // Replaced only when the property is present. Rejected entries are dropped and the
            // rest keep their order.
            this.formats = list.toArray(new String[0]);
        }
        final String decimal = (String) ValueConverter.Property.DECIMAL_SEPARATOR.from(properties);
        if (decimal != null) {
            this.decimalSeparator = decimal;
        }
        final String group = (String) ValueConverter.Property.GROUPING_SEPARATOR.from(properties);
        if (group != null) {
            this.groupingSeparator = group;
        }
        final Boolean using = (Boolean) ValueConverter.Property.GROUPING_USED.from(properties);
        // Without an explicit flag, grouping follows the separator. For example, "," gives true,
        // while null or "" gives false.
        if (using == null) {
            this.groupingUsed = !StringUtils.isEmpty(this.groupingSeparator);
        } else {
            this.groupingUsed = using;
        }
    }

    @Override
    public ValueType discoverType(final String value) {
        // Discovery reports this converter's type only when the conversion produces no error;
        // otherwise it reports UNKNOWN.
        return (this.getValueResult(value, this.getType())).isError()
                ? ValueType.UNKNOWN
                : this.getType();
    }

    @Override
    public Discovery.Pattern[] getPatterns() {
        return new Discovery.Pattern[0];
    }

    protected boolean isDiscovery() {
        return this.discovery;
    }

    protected TrimType getTrimType() {
        return this.trimType;
    }

    protected String getDecimalSeparator() {
        return this.decimalSeparator;
    }

    protected String getGroupingSeparator() {
        return this.groupingSeparator;
    }

    protected boolean getGroupingUsed() {
        return this.groupingUsed;
    }

}
