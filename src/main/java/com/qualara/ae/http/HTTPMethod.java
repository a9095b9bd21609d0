package com.qualara.ae.http;

/**
 * The HTTP methods the REST executors are dispatched on.
 */
public enum HTTPMethod {
    GET, POST, PUT, DELETE
}
