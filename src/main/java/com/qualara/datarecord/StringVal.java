/*
 * A string value, null when made by makeNull.
 */
package com.qualara.datarecord;

/** A string value. */
public class StringVal extends DataVal {

    private final String val;

    public StringVal(String val) {
        this.val = val;
    }

    public static StringVal makeNull() {
        return new StringVal(null);
    }

    public String getVal() {
        return val;
    }

    @Override
    public DataType getDataType() {
        return DataType.STRING;
    }

    @Override
    public Object getUnderlyingValue() {
        return val;
    }

    /**
     * String.compareTo orders by UTF-16 code units, so it is case-sensitive: "B" comes before "a".
     */
    @Override
    protected int compareSame(DataVal o) {
        return val.compareTo(((StringVal) o).val);
    }
}
