package com.qualara.ae.pathservice;

/**
 * What a resolved path is going to be used for.
 */
public enum Operation {
    READ,
    WRITE,
    DELETE
}
