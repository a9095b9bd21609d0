package com.qualara.ae.asl.values;

import com.qualara.ae.asl.compiler.MemberAware;
import com.qualara.ae.asl.compiler.types.Type;

/**
 * A named, typed field of a record value.
 */
public interface FieldData extends MemberAware {
    String getName();

    Object getValue();

    Type getType();
}
