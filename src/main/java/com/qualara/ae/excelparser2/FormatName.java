package com.qualara.ae.excelparser2;

/**
 * Kinds of field formats; names a field's format after its kind and the field index.
 */
enum FormatName {
    DECORATED, NUMBER, DATE, TIME, STRING;

    /**
     * @return for example "decorated_2" for the field at index 2
     */
    String nextName(int index) {
        return name().toLowerCase() + "_" + index;
    }
}
