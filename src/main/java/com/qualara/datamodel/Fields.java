package com.qualara.datamodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The ordered fields of a data model. */
public class Fields implements Iterable<Field> {

    protected List<Field> fields = new ArrayList<Field>();

    public void addField(Field field) {
        fields.add(field);
    }

    public int getNumberOfFields() {
        return fields.size();
    }

    public Field getField(int pos) {
        return fields.get(pos);
    }

    /** The field of that name, or null. */
    public Field getField(String name) {
        int pos = getFieldPos(name);
        return pos < 0 ? null : fields.get(pos);
    }

    /** The position of the field of that name, or -1. */
    public int getFieldPos(String name) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Iterator<Field> iterator() {
        return fields.iterator();
    }
}
