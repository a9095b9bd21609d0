/*
 * String literal term named "str"; getValue gives the stored text and toString wraps it in double
 * quotes after passing it through StringUtils.escapeChars.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeState;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitor;
import com.qualara.utilities.strings.StringUtils;

/**
 * String literal, printed in double quotes.
 */
public class Str extends Literal implements TypeVisitable {
    private String value;

    public Str(String value) {
        super("str");
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        // Only this printed form is escaped; getValue returns the text exactly as stored.
        return "\"" + StringUtils.escapeChars(value) + "\"";
    }

    public Type accept(TypeVisitor visitor, TypeState state) {
        return visitor.visit(this, state);
    }
}
