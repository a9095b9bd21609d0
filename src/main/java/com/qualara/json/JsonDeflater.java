/*
 * A recursive-descent JSON parser. deflateObject and deflateArray call deflate, which wraps the
 * reader in a PushbackReader, reads one value with readValue and requires only white space after
 * it. readValue looks at the first non-blank character and builds a JObject, a JArray or a String,
 * or through readLiteral null, a Boolean or a number, calling itself for nested values. At most
 * one character is pushed back at a time, so a pushback buffer of one is enough; a top-level value
 * of the wrong kind, null included, fails in the public methods.
 */
package com.qualara.json;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/**
 * Parses JSON text into {@link JObject} and {@link JArray} values. Numbers without a fraction or
 * exponent become Long, others Double. Malformed text gives an IOException.
 */
public class JsonDeflater {

    public JObject deflateObject(Reader reader) throws IOException {
        Object v = deflate(reader);
        if (!(v instanceof JObject)) {
            throw new IOException("JSON object expected");
        }
        return (JObject) v;
    }

    public JArray deflateArray(Reader reader) throws IOException {
        Object v = deflate(reader);
        if (!(v instanceof JArray)) {
            throw new IOException("JSON array expected");
        }
        return (JArray) v;
    }

    private Object deflate(Reader reader) throws IOException {
        // The pushback lets readValue and readLiteral return a character they read but do not use.
        PushbackReader in = new PushbackReader(reader, 1);
        Object v = readValue(in);
        // Trailing text, such as the second value of "1 2", gives an IOException.
        if (next(in) != -1) {
            throw new IOException("Unexpected text after the JSON value");
        }
        return v;
    }

    /** The next character that is not white space, or -1. */
    private static int next(PushbackReader in) throws IOException {
        int c;
        do {
            c = in.read();
        } while (c == ' ' || c == '\n' || c == '\r' || c == '\t');
        return c;
    }

    private static void expect(PushbackReader in, char c) throws IOException {
        if (next(in) != c) {
            throw new IOException("'" + c + "' expected");
        }
    }

    private Object readValue(PushbackReader in) throws IOException {
        int c = next(in);
        switch (c) {
        case '{': {
            JObject o = new JObject();
            c = next(in);
            if (c == '}') {
                return o;
            }
            // The character is returned so the loop below reads it again as the opening quote of
            // the first field name.
            in.unread(c);
            do {
                // After a comma another field must follow, so a trailing comma as in {"a":1,}
                // fails here with "Field name expected".
                if (next(in) != '"') {
                    throw new IOException("Field name expected");
                }
                String name = readString(in);
                expect(in, ':');
                o.put(name, readValue(in));
                c = next(in);
            } while (c == ',');
            if (c != '}') {
                throw new IOException("'}' expected");
            }
            return o;
        }
        case '[': {
            JArray a = new JArray();
            c = next(in);
            if (c == ']') {
                return a;
            }
            in.unread(c);
            do {
                // A trailing comma as in [1,] reaches readLiteral with ']' and fails there as an
                // empty literal.
                a.add(readValue(in));
                c = next(in);
            } while (c == ',');
            if (c != ']') {
                throw new IOException("']' expected");
            }
            return a;
        }
        case '"':
            return readString(in);
        case -1:
            throw new IOException("Unexpected end of JSON text");
        default:
            in.unread(c);
            return readLiteral(in);
        }
    }

    private static String readString(PushbackReader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != '"'; c = in.read()) {
            if (c == -1) {
                throw new IOException("Unterminated string");
            }
            // After a backslash, characters not listed, such as a quote, a backslash or a slash,
            // are appended as they stand.
            if (c == '\\') {
                c = in.read();
                switch (c) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': {
                    char[] hex = new char[4];
                    for (int i = 0; i < 4; i++) {
                        // An end of input inside the four digits gives a character that is not a
                        // hex digit, so the parse below fails with an IOException.
                        hex[i] = (char) in.read();
                    }
                    try {
                        sb.append((char) Integer.parseInt(new String(hex), 16));
                    } catch (NumberFormatException e) {
                        throw new IOException("Bad \\u escape", e);
                    }
                    break;
                }
                case -1: throw new IOException("Unterminated string");
                default: sb.append((char) c);
                }
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static Object readLiteral(PushbackReader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c = in.read();
        // A literal runs to the next separator or white space, which is pushed back for the caller
        // to read.
        while (c != -1 && ",:]} \n\r\t".indexOf(c) < 0) {
            sb.append((char) c);
            c = in.read();
        }
        if (c != -1) {
            in.unread(c);
        }
        String s = sb.toString();
        if (s.equals("null")) {
            return null;
        }
        if (s.equals("true") || s.equals("false")) {
            return Boolean.valueOf(s);
        }
        try {
            // With no dot or exponent the text must fit a long: "42" gives Long 42, "1e3" gives
            // Double 1000.0, and a literal too large for a long, or an empty one, fails with an
            // IOException.
            if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                return Long.valueOf(s);
            }
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            throw new IOException("Bad JSON value: " + s, e);
        }
    }
}
