package com.qualara.xml;

import com.qualara.utilities.format.FormatReader;

/**
 * XML value helpers.
 */
public class XmlUtils {

    private XmlUtils() {
    }

    /** The value, or null for a null or empty text. */
    public static Object valueOrNull(String value, Class<?> type) {
        return value == null || value.isEmpty() ? null : value;
    }

    /** Fills the reader's object from the XML text and gives it back. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static Object xmlObjectFromString(String xml, FormatReader reader) {
        reader.read(xml);
        return reader;
    }
}
