/*
 * Holds a discrete field's valid values in the order they were added; addValue appends and returns
 * this so calls can be chained, and iteration follows that same order.
 */
package com.qualara.datamodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The valid values of a discrete field, in order. */
public class ValidValues implements Iterable<ValidValue> {

    protected List<ValidValue> values = new ArrayList<ValidValue>();

    public ValidValues addValue(ValidValue value) {
        values.add(value);
        return this;
    }

    public int size() {
        return values.size();
    }

    @Override
    public Iterator<ValidValue> iterator() {
        return values.iterator();
    }
}
