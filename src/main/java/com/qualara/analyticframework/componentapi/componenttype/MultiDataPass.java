package com.qualara.analyticframework.componentapi.componenttype;

/**
 * Marks a component that reads its input records more than once, so the channel feeding it must
 * be able to give its records again.
 */
public interface MultiDataPass {
}
