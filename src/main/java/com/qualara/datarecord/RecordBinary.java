/*
 * Writes a record to a DataOutput and reads it back from a DataInput; write sends the field count
 * and hands each field to writeVal, and read rebuilds each field with readVal into an array behind
 * an anonymous Record. writeVal and readVal must stay mirror images: the type byte, then the null
 * flag, then the value, recursing into lists. The type byte is an enum ordinal, so reordering
 * DataVal.DataType changes the format. Any IOException, the end of the input included, comes out
 * as RecordException.
 */
package com.qualara.datarecord;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The binary form of records: the field count, then per field a type byte (the ordinal of its
 * {@link DataVal.DataType}), a null flag and, unless null, the value: a long (int), a double (real,
 * date, time, timestamp), a length and the bytes (string as UTF-8, opaque), or the element count and
 * the elements (list). Reading past the end of the input throws {@link RecordException}.
 */
public final class RecordBinary {

    private RecordBinary() {
    }

    /**
     * A record with one IntVal 5 takes 4 bytes for the count and 1 + 1 + 8 for the field, 14 bytes
     * in all.
     */
    public static <R extends Record> void write(R record, DataOutput out) {
        try {
            int n = record.getNumFields();
            out.writeInt(n);
            for (int i = 0; i < n; i++) {
                writeVal(record.getField(i), out);
            }
        } catch (IOException e) {
            throw new RecordException("Cannot write record", e);
        }
    }

    public static Record read(DataInput in) {
        try {
            int n = in.readInt();
            final DataVal[] vals = new DataVal[n];
            for (int i = 0; i < n; i++) {
                vals[i] = readVal(in);
            }
            // getField indexes the array directly, so a position outside 0 to n-1 throws
            // ArrayIndexOutOfBoundsException.
            return new Record() {
                @Override
                public DataVal getField(int pos) {
                    return vals[pos];
                }

                @Override
                public int getNumFields() {
                    return vals.length;
                }
            };
        } catch (IOException e) {
            throw new RecordException("Cannot read record", e);
        }
    }

    private static void writeVal(DataVal v, DataOutput out) throws IOException {
        // A null opaque value is written with the OPAQUE type byte; readVal's default branch turns
        // it back into OpaqueVal.makeNull, whose type is NULL_OPAQUE again.
        DataVal.DataType t = v.getDataType() == DataVal.DataType.NULL_OPAQUE ? DataVal.DataType.OPAQUE : v.getDataType();
        out.writeByte(t.ordinal());
        // The flag is written for every value, so a null value takes exactly two bytes and has no
        // payload.
        out.writeBoolean(v.isNull());
        if (v.isNull()) {
            return;
        }
        switch (t) {
            case INT:
                out.writeLong(((IntVal) v).getVal());
                break;
            case STRING:
                writeBytes(((StringVal) v).getVal().getBytes(StandardCharsets.UTF_8), out);
                break;
            case OPAQUE:
                // The duplicate is read so the caller's buffer keeps its position; only the bytes
                // between position and limit are written.
                ByteBuffer b = ((OpaqueVal) v).getVal().duplicate();
                byte[] bytes = new byte[b.remaining()];
                b.get(bytes);
                writeBytes(bytes, out);
                break;
            case LIST:
                List<DataVal> l = ((ListVal) v).getVal();
                out.writeInt(l.size());
                for (DataVal e : l) {
                    writeVal(e, out);
                }
                break;
            // REAL, DATE, TIME and TIMESTAMP all end here as a double; the type byte written above
            // is what lets readVal rebuild the right class.
            default:
                out.writeDouble(((RealVal) v).getVal());
        }
    }

    private static void writeBytes(byte[] b, DataOutput out) throws IOException {
        out.writeInt(b.length);
        out.write(b);
    }

    private static byte[] readBytes(DataInput in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    private static DataVal readVal(DataInput in) throws IOException {
        // Reads the type byte and then the null flag, in the order writeVal wrote them.
        DataVal.DataType t = DataVal.DataType.values()[in.readByte()];
        boolean isNull = in.readBoolean();
        switch (t) {
            case INT:
                return isNull ? IntVal.makeNull() : new IntVal(in.readLong());
            case REAL:
                return isNull ? RealVal.makeNull() : new RealVal(in.readDouble());
            case DATE:
                return isNull ? DateVal.makeNull() : new DateVal(in.readDouble());
            case TIME:
                return isNull ? TimeVal.makeNull() : new TimeVal(in.readDouble());
            case TIMESTAMP:
                return isNull ? TimestampVal.makeNull() : new TimestampVal(in.readDouble());
            case STRING:
                return isNull ? StringVal.makeNull() : new StringVal(new String(readBytes(in), StandardCharsets.UTF_8));
            case LIST:
                if (isNull) {
                    return ListVal.makeNull();
                }
                int n = in.readInt();
                List<DataVal> l = new ArrayList<DataVal>(n);
                for (int i = 0; i < n; i++) {
                    l.add(readVal(in));
                }
                return new ListVal(l);
            default:
                return isNull ? OpaqueVal.makeNull() : new OpaqueVal(ByteBuffer.wrap(readBytes(in)));
        }
    }
}
