package com.qualara.utilities.control;

/**
 * Work that can be asked to stop.
 */
public interface Cancelable {

    void cancel();
}
