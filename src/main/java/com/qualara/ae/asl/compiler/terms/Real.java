/*
 * Floating-point literal named "real" holding a Double, printed through Num.toString.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeState;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitor;

public class Real extends Num implements TypeVisitable {
    private Double value;

    public Real(Double value) {
        super("real");
        this.value = value;
    }

    public Double getValue() {
        return value;
    }

    /**
     * The type visitor picks its overload from the static type Real here.
     */
    public Type accept(TypeVisitor visitor, TypeState state) {
        return visitor.visit(this, state);
    }

}
