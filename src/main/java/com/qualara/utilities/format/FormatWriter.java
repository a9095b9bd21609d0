package com.qualara.utilities.format;

/**
 * Writes an object in the given format.
 */
public interface FormatWriter<F> {

    void write(F format);
}
