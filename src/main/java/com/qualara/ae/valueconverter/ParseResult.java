package com.qualara.ae.valueconverter;

/**
 * A value read by a {@link Parser} and the format that read it.
 */
public class ParseResult {

    private final Object format;
    private final Object value;

    public ParseResult(Object format, Object value) {
        this.format = format;
        this.value = value;
    }

    /** @return the format that read the value (a date format), or null */
    public Object getFormat() {
        return format;
    }

    /** @return the value read */
    public Object getValue() {
        return value;
    }
}
