package com.qualara.ae.valueconverter;

/**
 * What discovery found.
 */
public interface Discovery {

    /**
     * A format and the number of values read with it.
     */
    interface Pattern {
        String getFormat();

        long getCount();
    }
}
