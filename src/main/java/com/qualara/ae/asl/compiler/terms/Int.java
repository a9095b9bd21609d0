/*
 * Integer literal named "int" that stores its value as a Long; Num supplies toString.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeState;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitor;

public class Int extends Num implements TypeVisitable {
    private Long value;

    public Int(Long value) {
        super("int");
        this.value = value;
    }

    public Int(Integer value) {
        super("int");
        // Widens an Integer to Long and keeps null as null, so Int(7) and Int(7L) hold the same
        // value.
        this.value = (value == null) ? null : Long.valueOf(value.longValue());
    }

    public Long getValue() {
        return value;
    }

    public Type accept(TypeVisitor visitor, TypeState state) {
        return visitor.visit(this, state);
    }

}
