package com.qualara.pushback;

/**
 * A first step that reads its own input (no source step is put before it).
 */
public interface DataReadAware {
}
