package com.qualara.datarecord;

/** A time value, held as a real number. */
public class TimeVal extends RealVal {

    public TimeVal(double val) {
        super(val);
    }

    private TimeVal(Double val) {
        super(val);
    }

    public static TimeVal makeNull() {
        return new TimeVal((Double) null);
    }

    @Override
    public DataType getDataType() {
        return DataType.TIME;
    }
}
