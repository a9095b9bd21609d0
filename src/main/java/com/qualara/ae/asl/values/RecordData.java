package com.qualara.ae.asl.values;

import com.qualara.ae.asl.compiler.MemberAware;
import com.qualara.ae.asl.compiler.types.RecordType;

/**
 * A record value: its fields, by name or position.
 */
public interface RecordData extends Iterable<FieldData>, MemberAware {
    int getNumberOfFields();

    FieldData getField(String name);

    FieldData getField(int index);

    RecordType getType();
}
