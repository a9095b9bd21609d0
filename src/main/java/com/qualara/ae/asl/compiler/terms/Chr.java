/*
 * Character literal named "chr" that the type visitor dispatches on directly.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeState;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitor;

public class Chr extends Literal implements TypeVisitable {
    protected Character value;

    public Chr(Character value) {
        super("chr");
        this.value = value;
    }

    public Character getValue() {
        return value;
    }

    public String toString() {
        // Wraps the value in single quotes, so x prints as 'x'; a null value prints as 'null'
        // through string concatenation.
        return "'" + value + "'";
    }

    public Type accept(TypeVisitor visitor, TypeState state) {
        return visitor.visit(this, state);
    }

}
