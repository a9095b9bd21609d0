/*
 * A timestamp value stored as a double through RealVal, differing from it only in reporting the
 * TIMESTAMP type.
 */
package com.qualara.datarecord;

/** A timestamp value, held as a real number. */
public class TimestampVal extends RealVal {

    public TimestampVal(double val) {
        super(val);
    }

    private TimestampVal(Double val) {
        super(val);
    }

    public static TimestampVal makeNull() {
        return new TimestampVal((Double) null);
    }

    @Override
    public DataType getDataType() {
        return DataType.TIMESTAMP;
    }
}
