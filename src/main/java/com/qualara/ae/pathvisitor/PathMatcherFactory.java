package com.qualara.ae.pathvisitor;

/**
 * Chooses the matcher for a pattern: "glob:..." a glob, no pattern every file, anything else a
 * regex (with or without its "regex:" prefix).
 */
public class PathMatcherFactory {

    private PathMatcherFactory() { }

    public static PathMatcher getPathMatcher(String pattern) {
        if (pattern == null || pattern.trim().isEmpty()) {
            return new NullPatternMatcher();
        }
        if (pattern.startsWith(GlobPatternMatcher.PREFIX)) {
            return new GlobPatternMatcher();
        }
        return new RegexPatternMatcher();
    }
}
