package com.qualara.analyticframework.componentapi.componenttype;

/**
 * Marks the kind of an analytic component.
 */
public interface NoPiggyback {
}
