/*
 * Holds a file location's settings in a Properties whose "location" entry is the path as a URI
 * string. Each with... method leaves the receiver alone: copy() takes an empty instance from
 * build(), fills it through copyFrom(), which clones the read properties, and only the copy is
 * changed. write and read send the base fields first and then the read properties as a tagged,
 * nestable stream, so both must keep the same order.
 */
package com.qualara.ae.sharedobjectmodel.locations;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import com.qualara.ae.security.User;
import com.qualara.utilities.path.Path;

/**
 * A file (or folder) location. Its read properties are the settings of the read: "location" (the
 * path), "isAbsolute" (whether the path is a file-system path rather than one of the user's
 * space) and "parser" (a Properties with the parser's "class", "name" and "config").
 */
public class FileLocInfo extends LocInfo {

    /**
     * Values may be Strings, Booleans or nested Properties, and getProperty returns only the
     * String ones.
     */
    protected Properties readProps = new Properties();

    public FileLocInfo() {
        super(FileLocInfo.class.getName());
    }

    public FileLocInfo(Path path) {
        this();
        readProps.setProperty("location", path.asUri());
    }

    public FileLocInfo(FileLocInfo other) {
        this();
        copyFrom(other);
    }

    public FileLocInfo(Map<String, String> attributes, Properties readProps) {
        this();
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
        if (readProps != null) {
            // The given Properties is kept, not copied, so the caller and this location share it.
            this.readProps = readProps;
        }
    }

    public FileLocInfo(Path path, Map<String, String> attributes, Properties readProps) {
        // The properties are cloned because the next line writes "location", which would otherwise
        // change the caller's Properties.
        this(attributes, readProps == null ? null : (Properties) readProps.clone());
        this.readProps.setProperty("location", path.asUri());
    }

    @Override
    protected FileLocInfo build() {
        return new FileLocInfo();
    }

    @Override
    protected void copyFrom(LocInfo other) {
        super.copyFrom(other);
        if (other instanceof FileLocInfo) {
            // The clone lets the copy change its read settings without touching the source, but it
            // is shallow, so nested Properties values are still the same objects.
            readProps = (Properties) ((FileLocInfo) other).readProps.clone();
        }
    }

    @Override
    public FileLocInfo copy() {
        return (FileLocInfo) super.copy();
    }

    @Override
    public FileLocInfo withBranch(String branch) {
        return (FileLocInfo) super.withBranch(branch);
    }

    @Override
    public FileLocInfo withUser(User user) {
        return (FileLocInfo) super.withUser(user);
    }

    public FileLocInfo withPath(Path path) {
        FileLocInfo c = copy();
        // The copy's read properties are its own clone, so setting the path leaves this location
        // unchanged.
        c.readProps.setProperty("location", path.asUri());
        return c;
    }

    public FileLocInfo withReadProps(Properties readProps) {
        FileLocInfo c = copy();
        // Unlike withPath, the given Properties becomes the copy's own object without cloning.
        c.readProps = readProps;
        return c;
    }

    public Properties getReadProps() {
        return readProps;
    }

    /** The path of the "location" read property, or null. */
    public Path getPath() {
        String location = readProps.getProperty("location");
        return location == null ? null : new Path(location);
    }

    /** The "isAbsolute" read property if set, else whether the path is absolute. */
    public boolean isAbsolutePath() {
        // This uses get, not getProperty, so a Boolean value, as read() restores "b" entries, is
        // seen too.
        Object abs = readProps.get("isAbsolute");
        if (abs != null) {
            return Boolean.parseBoolean(abs.toString());
        }
        Path p = getPath();
        return p != null && p.isAbsolute();
    }

    /** The single locations this one stands for: itself. */
    public Collection<LocInfo> flatten() {
        return Collections.<LocInfo>singletonList(this);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        super.write(out);
        writeProps(out, readProps);
    }

    @Override
    public void read(DataInput in) throws IOException {
        super.read(in);
        readProps = readProps(in);
    }

    /** Text and boolean values and nested Properties are written; other values are left out. */
    private static void writeProps(DataOutput out, Properties p) throws IOException {
        // The count must equal the entries the second loop writes, so both loops must accept the
        // same three value types, or read() falls out of step. E.g. {location="/a",
        // isAbsolute=true, parser={class="X"}} writes 3, then 's' location /a, 'b' isAbsolute
        // true, and 'p' parser followed by 1 and 's' class X.
        int n = 0;
        for (Object v : p.values()) {
            if (v instanceof String || v instanceof Boolean || v instanceof Properties) {
                n++;
            }
        }
        out.writeInt(n);
        for (Map.Entry<Object, Object> e : p.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String) {
                out.writeByte('s');
            } else if (v instanceof Boolean) {
                out.writeByte('b');
            } else if (v instanceof Properties) {
                out.writeByte('p');
            } else {
                // Other value types are skipped, which matches the count above.
                continue;
            }
            // Keys are written with toString, so a key that is not a String comes back as a
            // String.
            out.writeUTF(e.getKey().toString());
            if (v instanceof Properties) {
                writeProps(out, (Properties) v);
            } else {
                out.writeUTF(v.toString());
            }
        }
    }

    private static Properties readProps(DataInput in) throws IOException {
        Properties p = new Properties();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            byte type = in.readByte();
            String key = in.readUTF();
            if (type == 'p') {
                p.put(key, readProps(in));
            } else if (type == 'b') {
                p.put(key, Boolean.valueOf(in.readUTF()));
            } else {
                p.put(key, in.readUTF());
            }
        }
        return p;
    }

    /** Locations of the same class, path and branch are equal. */
    @Override
    public boolean equals(Object o) {
        // Read properties other than the path, attributes, user and size are all ignored, so two
        // locations that read with different parsers compare equal.
        return o != null && o.getClass() == getClass() && java.util.Objects.equals(getPath(), ((FileLocInfo) o).getPath())
                && java.util.Objects.equals(branch, ((FileLocInfo) o).branch);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(getPath(), branch);
    }

    @Override
    public String toString() {
        return String.valueOf(getPath()) + (branch == null ? "" : "@" + branch);
    }
}
