package com.qualara.utilities.locale;

import java.util.Locale;

/**
 * Locale helpers.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * @param locale a locale name such as "en_US" or "de-CH"
     * @return that locale, or the default locale when the name is null or empty
     */
    public static Locale valueOf(String locale) {
        if (locale == null || locale.trim().isEmpty()) {
            return Locale.getDefault();
        }
        return Locale.forLanguageTag(locale.trim().replace('_', '-'));
    }
}
