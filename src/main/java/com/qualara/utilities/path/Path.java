package com.qualara.utilities.path;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Immutable, slash-separated path with an optional scheme ("file:", "project:", "ds:", ...).
 * Parts are kept as written: "." and ".." are not folded away. {@link #asString()} (and
 * {@link #toString()}) give the bare path without scheme; {@link #asUri()} gives it with its scheme.
 */
public class Path implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String SEPARATOR = "/";

    /** A scheme is two characters or more, so a drive letter such as "C:" is not taken for one. */
    private static final Pattern SCHEME = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.\\-]+):(.*)$", Pattern.DOTALL);

    private final String scheme;
    private final String authority;
    private final boolean absolute;
    private final List<String> parts;

    public Path() {
        this("", null, false, Collections.<String>emptyList());
    }

    public Path(String path) {
        String s = path == null ? "" : path;
        String sch = "";
        String auth = null;
        Matcher m = SCHEME.matcher(s);
        if (m.matches()) {
            sch = m.group(1);
            s = m.group(2);
            if (s.startsWith("//")) {
                int end = s.indexOf('/', 2);
                auth = end < 0 ? s.substring(2) : s.substring(2, end);
                s = end < 0 ? "/" : s.substring(end);
                if (auth.isEmpty()) {
                    auth = null;
                }
            }
        }
        this.scheme = sch;
        this.authority = auth;
        this.absolute = s.startsWith(SEPARATOR);
        this.parts = split(s);
    }

    public Path(String scheme, String path) {
        Path p = new Path(path);
        this.scheme = scheme == null ? "" : scheme;
        this.authority = p.authority;
        this.absolute = p.absolute;
        this.parts = p.parts;
    }

    private Path(String scheme, String authority, boolean absolute, List<String> parts) {
        this.scheme = scheme;
        this.authority = authority;
        this.absolute = absolute;
        this.parts = parts;
    }

    private static List<String> split(String s) {
        List<String> list = new ArrayList<String>();
        for (String p : s.split(SEPARATOR)) {
            if (!p.isEmpty()) {
                list.add(p);
            }
        }
        return Collections.unmodifiableList(list);
    }

    private Path with(boolean abs, List<String> newParts) {
        return new Path(scheme, authority, abs, Collections.unmodifiableList(new ArrayList<String>(newParts)));
    }

    /** Scheme without the colon, "" when there is none. */
    public String getScheme() {
        return scheme;
    }

    public int size() {
        return parts.size();
    }

    public String getPart(int index) {
        return parts.get(index);
    }

    /** The last part, or "" for an empty path. */
    public String lastPart() {
        return parts.isEmpty() ? "" : parts.get(parts.size() - 1);
    }

    /** The last part alone, as a relative path (empty for an empty path). */
    public Path lastPartAsPath() {
        return parts.isEmpty() ? new Path() : new Path("", null, false, Collections.singletonList(lastPart()));
    }

    /** Index of the first part equal to name at or after from, or -1. */
    public int findFirstPart(int from, String name) {
        for (int i = Math.max(0, from); i < parts.size(); i++) {
            if (parts.get(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Appends one or more parts ("a" or "a/b"). */
    public Path appendPart(String part) {
        List<String> list = new ArrayList<String>(parts);
        list.addAll(split(part == null ? "" : part));
        return with(absolute, list);
    }

    /** Puts one or more parts in front; the result is relative unless this path is absolute. */
    public Path prependPart(String part) {
        List<String> list = new ArrayList<String>(split(part == null ? "" : part));
        list.addAll(parts);
        return with(absolute, list);
    }

    /** This path followed by the parts of other; the scheme and absoluteness are this path's. */
    public Path concat(Path other) {
        List<String> list = new ArrayList<String>(parts);
        list.addAll(other.parts);
        return with(absolute, list);
    }

    /** The path without its first part, relative. */
    public Path dropFirst() {
        return subPath(1);
    }

    /** The parent path. */
    public Path dropLast() {
        return parts.isEmpty() ? this : with(absolute, parts.subList(0, parts.size() - 1));
    }

    /** The parts from index from on, as a relative path. */
    public Path subPath(int from) {
        return subPath(from, parts.size());
    }

    /** The parts from index from (inclusive) to to (exclusive); relative unless from is 0. */
    public Path subPath(int from, int to) {
        int f = Math.min(Math.max(0, from), parts.size());
        int t = Math.min(Math.max(f, to), parts.size());
        return with(f == 0 && absolute, parts.subList(f, t));
    }

    /**
     * True when every part of prefix starts this path (the scheme is not compared). When one of
     * the two is relative, their absolute forms are compared.
     */
    public boolean startsWith(Path prefix) {
        if (prefix.absolute != absolute) {
            return asAbsolute().startsWith(prefix.asAbsolute());
        }
        if (prefix.parts.size() > parts.size()) {
            return false;
        }
        return parts.subList(0, prefix.parts.size()).equals(prefix.parts);
    }

    public boolean endsWith(Path suffix) {
        int n = suffix.parts.size();
        return n <= parts.size() && parts.subList(parts.size() - n, parts.size()).equals(suffix.parts);
    }

    public boolean isAbsolute() {
        return absolute;
    }

    /** True when the path string begins with a slash. */
    public boolean hasPrefixSlash() {
        return absolute;
    }

    /** The same parts with a leading slash. */
    public Path withPrefixSlash() {
        return absolute ? this : with(true, parts);
    }

    /**
     * The absolute form of this path. A relative plain or "file:" path is taken against the working
     * directory; a relative path of another scheme is rooted at "/".
     */
    public Path asAbsolute() {
        if (absolute) {
            return this;
        }
        if (scheme.isEmpty() || "file".equals(scheme)) {
            return with(true, new Path(new File(asString()).getAbsolutePath()).parts);
        }
        return with(true, parts);
    }

    /** The bare path without scheme, with a leading slash when absolute. */
    public String asString() {
        StringBuilder sb = new StringBuilder();
        if (absolute) {
            sb.append(SEPARATOR);
        }
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(parts.get(i));
        }
        return sb.toString();
    }

    /** The path with its scheme: "file:///a/b", "project:a/b"; a path without scheme as asString(). */
    public String asUri() {
        if (scheme.isEmpty()) {
            return asString();
        }
        String auth = authority != null ? "//" + authority : (absolute ? "//" : "");
        return scheme + ":" + auth + asString();
    }

    @Override
    public String toString() {
        return asString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Path)) {
            return false;
        }
        Path p = (Path) o;
        return scheme.equals(p.scheme) && absolute == p.absolute && parts.equals(p.parts)
                && (authority == null ? p.authority == null : authority.equals(p.authority));
    }

    @Override
    public int hashCode() {
        return (scheme.hashCode() * 31 + parts.hashCode()) * 31 + (absolute ? 1 : 0);
    }
}
