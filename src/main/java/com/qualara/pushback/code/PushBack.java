package com.qualara.pushback.code;

/**
 * The code a push-back step gives for its environment (e.g. a database statement), handed from each
 * step to the next one.
 */
public interface PushBack {
}
