/*
 * A real value kept as a boxed Double so makeNull can give a null one; DateVal, TimeVal and
 * TimestampVal extend it and change only the type they report.
 */
package com.qualara.datarecord;

/** A real value; dates, times and timestamps are real values too. */
public class RealVal extends DataVal implements DataVal.NumberVal {

    private final Double val;

    public RealVal(double val) {
        this.val = val;
    }

    /**
     * Protected so that subclasses can pass a null Double for their own makeNull.
     */
    protected RealVal(Double val) {
        this.val = val;
    }

    public static RealVal makeNull() {
        return new RealVal((Double) null);
    }

    public Double getVal() {
        return val;
    }

    @Override
    public DataType getDataType() {
        return DataType.REAL;
    }

    @Override
    public Object getUnderlyingValue() {
        return val;
    }

    @Override
    public double doubleValue() {
        return val;
    }

    /**
     * Double.compareTo puts -0.0 before 0.0 and NaN after every other number.
     */
    @Override
    protected int compareSame(DataVal o) {
        return val.compareTo(((RealVal) o).val);
    }
}
