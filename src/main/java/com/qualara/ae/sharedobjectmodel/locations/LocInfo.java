package com.qualara.ae.sharedobjectmodel.locations;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.qualara.ae.security.User;

/**
 * Where data is read from or written to. A location has a type name (given by its class), a branch of
 * the execution it belongs to, text attributes (e.g. of its data source), the user it is read for,
 * and, once known, its size in bytes and its number of splits. Subclasses give {@link #build()}, a
 * new empty instance of their class, which {@link #copy()} fills.
 */
public abstract class LocInfo {

    protected final String name;
    protected String branch;
    protected Map<String, String> attributes = new HashMap<String, String>();
    protected User user;
    protected long size;
    protected int totalSplits = 1;

    protected LocInfo(String name) {
        this.name = name;
    }

    /** A new empty location of the same class. */
    protected abstract LocInfo build();

    /** A copy with the same content (attribute maps copied, not shared). */
    public LocInfo copy() {
        LocInfo c = build();
        c.copyFrom(this);
        return c;
    }

    protected void copyFrom(LocInfo other) {
        branch = other.branch;
        attributes = other.attributes == null ? null : new HashMap<String, String>(other.attributes);
        user = other.user;
        size = other.size;
        totalSplits = other.totalSplits;
    }

    public String getBranch() {
        return branch;
    }

    public LocInfo withBranch(String branch) {
        LocInfo c = copy();
        c.branch = branch;
        return c;
    }

    public User getUser() {
        return user;
    }

    public LocInfo withUser(User user) {
        LocInfo c = copy();
        c.user = user;
        return c;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /** The size in bytes, 0 when not known. */
    public LocInfo addAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public long getSize() {
        return size;
    }

    public int getTotalSplits() {
        return totalSplits;
    }

    /** Writes the content (not the user) for {@link #read(DataInput)}. */
    public void write(DataOutput out) throws IOException {
        writeString(out, branch);
        out.writeLong(size);
        out.writeInt(totalSplits);
        out.writeInt(attributes == null ? -1 : attributes.size());
        if (attributes != null) {
            for (Map.Entry<String, String> e : attributes.entrySet()) {
                writeString(out, e.getKey());
                writeString(out, e.getValue());
            }
        }
    }

    public void read(DataInput in) throws IOException {
        branch = readString(in);
        size = in.readLong();
        totalSplits = in.readInt();
        int n = in.readInt();
        attributes = n < 0 ? null : new HashMap<String, String>();
        for (int i = 0; i < n; i++) {
            attributes.put(readString(in), readString(in));
        }
    }

    protected static void writeString(DataOutput out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }

    protected static String readString(DataInput in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    @Override
    public String toString() {
        return name + (branch == null ? "" : "@" + branch) + attributes;
    }
}
