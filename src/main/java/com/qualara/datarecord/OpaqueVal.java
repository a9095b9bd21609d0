package com.qualara.datarecord;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** A value whose bytes the engine does not interpret (e.g. a whole annotated row). */
public class OpaqueVal extends DataVal {

    private final ByteBuffer val;

    public OpaqueVal(ByteBuffer val) {
        this.val = val;
    }

    public static OpaqueVal makeNull() {
        return new OpaqueVal(null);
    }

    public ByteBuffer getVal() {
        return val;
    }

    @Override
    public DataType getDataType() {
        return val == null ? DataType.NULL_OPAQUE : DataType.OPAQUE;
    }

    @Override
    public Object getUnderlyingValue() {
        return val;
    }

    @Override
    protected int compareSame(DataVal o) {
        return val.compareTo(((OpaqueVal) o).val);
    }

    /** The bytes read as UTF-8 text. */
    @Override
    public String toString() {
        return val == null ? "null" : StandardCharsets.UTF_8.decode(val.duplicate()).toString();
    }
}
