/*
 * An integer record value held as a boxed Long so that makeNull can give a null one; it compares
 * by its number with the other numeric values.
 */
package com.qualara.datarecord;

/** An integer value. */
public class IntVal extends DataVal implements DataVal.NumberVal {

    private final Long val;

    public IntVal(long val) {
        this.val = val;
    }

    private IntVal(Long val) {
        this.val = val;
    }

    public static IntVal makeNull() {
        return new IntVal((Long) null);
    }

    public Long getVal() {
        return val;
    }

    @Override
    public DataType getDataType() {
        return DataType.INT;
    }

    @Override
    public Object getUnderlyingValue() {
        return val;
    }

    /**
     * Unboxes val, so it must not be reached for a null value; DataVal.compareTo checks nulls
     * before it asks for the number.
     */
    @Override
    public double doubleValue() {
        return val;
    }

    @Override
    protected int compareSame(DataVal o) {
        return val.compareTo(((IntVal) o).val);
    }
}
