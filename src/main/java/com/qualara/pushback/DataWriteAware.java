package com.qualara.pushback;

/**
 * A last step that writes its own output (no destination step is put after it).
 */
public interface DataWriteAware {
}
