package com.qualara.datarecord;

/** A date value, held as a real number. */
public class DateVal extends RealVal {

    public DateVal(double val) {
        super(val);
    }

    private DateVal(Double val) {
        super(val);
    }

    public static DateVal makeNull() {
        return new DateVal((Double) null);
    }

    @Override
    public DataType getDataType() {
        return DataType.DATE;
    }
}
