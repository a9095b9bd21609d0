/*
 * Provides one-argument bitwise NOT over integers.
 */
package com.qualara.ae.aslfunctions.bit;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.exception.EvaluationException;

public class BitNot extends FunctionDef {

    public String getName() {
        return "bitNot";
    }

    public FunctionType getType() {
        return new FunctionType(IntType.get(), IntType.get());
    }

    @Override
    public Object apply(Object value) throws EvaluationException {
        Object obj = value;
        // Null passes through as null; otherwise the Long is inverted in two's complement, so 5
        // becomes -6 and 0 becomes -1.
        if (obj == null) {
            return null;
        } else {
            long num = (Long) obj;
            return ~num;
        }
    }
}
