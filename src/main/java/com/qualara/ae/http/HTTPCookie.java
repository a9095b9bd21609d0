package com.qualara.ae.http;

/**
 * A cookie the client sent with a request.
 */
public class HTTPCookie {
    private final String name;
    private final String value;

    public HTTPCookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
