/*
 * A list value whose elements are DataVal values, possibly nested lists; the list is stored as
 * passed, not copied, so later changes to it show in this value.
 */
package com.qualara.datarecord;

import java.util.Iterator;
import java.util.List;

/** A list of values (each may itself be a list). */
public class ListVal extends DataVal implements Iterable<DataVal> {

    private final List<DataVal> val;

    public ListVal(List<DataVal> val) {
        this.val = val;
    }

    public static ListVal makeNull() {
        return new ListVal(null);
    }

    public List<DataVal> getVal() {
        return val;
    }

    @Override
    public Iterator<DataVal> iterator() {
        return val.iterator();
    }

    @Override
    public DataType getDataType() {
        return DataType.LIST;
    }

    @Override
    public Object getUnderlyingValue() {
        return val;
    }

    /**
     * Compares element by element and then by length, so [1, 3] comes after [1, 2, 5] at the
     * second element and [1, 2] comes before [1, 2, 3] because it is shorter.
     */
    @Override
    protected int compareSame(DataVal o) {
        List<DataVal> other = ((ListVal) o).val;
        for (int i = 0; i < val.size() && i < other.size(); i++) {
            int c = val.get(i).compareTo(other.get(i));
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(val.size(), other.size());
    }
}
