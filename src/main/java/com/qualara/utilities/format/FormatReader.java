package com.qualara.utilities.format;

/**
 * Fills an object from the given format.
 */
public interface FormatReader<F> {

    void read(F format);
}
