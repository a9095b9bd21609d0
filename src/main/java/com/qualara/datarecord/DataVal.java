package com.qualara.datarecord;

import java.util.Objects;

/**
 * One value of a record. A value of each type may be null ({@link #isNull()}); {@link #toString()}
 * gives the plain text of the value. Values compare nulls first, numbers (int, real, date, time and
 * timestamp) by their number, strings by their text, opaque values by their bytes and lists element
 * by element; values of unrelated types are ordered by their type.
 */
public abstract class DataVal implements Comparable<DataVal> {

    /** The type of a value. A null opaque value has a type of its own. */
    public enum DataType {
        INT, REAL, STRING, DATE, TIME, TIMESTAMP, LIST, OPAQUE, NULL_OPAQUE
    }

    public abstract DataType getDataType();

    /** The Java value held (Long, Double, String, ByteBuffer or a List of DataVal), null if null. */
    public abstract Object getUnderlyingValue();

    public boolean isNull() {
        return getUnderlyingValue() == null;
    }

    @Override
    public int compareTo(DataVal o) {
        if (isNull() || o.isNull()) {
            return Boolean.compare(!isNull(), !o.isNull());
        }
        if (this instanceof NumberVal && o instanceof NumberVal) {
            if (getUnderlyingValue() instanceof Long && o.getUnderlyingValue() instanceof Long) {
                return Long.compare((Long) getUnderlyingValue(), (Long) o.getUnderlyingValue());
            }
            return Double.compare(((NumberVal) this).doubleValue(), ((NumberVal) o).doubleValue());
        }
        if (getClass() != o.getClass()) {
            return getDataType().compareTo(o.getDataType());
        }
        return compareSame(o);
    }

    /** Compares with a non-null value of the same class. */
    protected abstract int compareSame(DataVal o);

    @Override
    public boolean equals(Object o) {
        return o instanceof DataVal && getDataType() == ((DataVal) o).getDataType()
                && Objects.equals(getUnderlyingValue(), ((DataVal) o).getUnderlyingValue());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDataType(), getUnderlyingValue());
    }

    @Override
    public String toString() {
        return String.valueOf(getUnderlyingValue());
    }

    /** The numeric values (int and real-based), compared by their number. */
    interface NumberVal {
        double doubleValue();
    }
}
