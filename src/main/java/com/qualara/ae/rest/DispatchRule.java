package com.qualara.ae.rest;

import com.qualara.ae.http.HTTPMethod;
import com.qualara.utilities.path.Path;

/**
 * A path pattern and a method. In the pattern {@code ?} stands for one path part and a last
 * {@code *} for any number of them.
 */
public class DispatchRule {
    private final Path pattern;
    private final HTTPMethod method;

    private DispatchRule(String pattern, HTTPMethod method) {
        this.pattern = new Path(pattern);
        this.method = method;
    }

    public static DispatchRule rule(String pattern, HTTPMethod method) {
        return new DispatchRule(pattern, method);
    }

    public HTTPMethod getMethod() {
        return method;
    }

    /**
     * How closely the rule matches: the number of its literal parts, plus one when it has no
     * {@code *}; -1 when it does not match.
     */
    public int match(HTTPMethod m, Path path) {
        if (m != method) {
            return -1;
        }
        int n = pattern.size();
        boolean rest = n > 0 && pattern.getPart(n - 1).equals("*");
        if (rest ? path.size() < n - 1 : path.size() != n) {
            return -1;
        }
        int literal = 0;
        for (int i = 0; i < (rest ? n - 1 : n); i++) {
            String p = pattern.getPart(i);
            if (p.equals("?")) {
                continue;
            }
            if (!p.equals(path.getPart(i))) {
                return -1;
            }
            literal++;
        }
        return rest ? literal : literal + 1;
    }

    @Override
    public String toString() {
        return method + " " + pattern;
    }
}
