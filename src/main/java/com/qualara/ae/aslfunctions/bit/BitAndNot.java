/*
 * Provides bitwise AND-NOT in curried form: applying it to the first integer yields a one-argument
 * function that clears from it every bit set in the second.
 */
package com.qualara.ae.aslfunctions.bit;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.exception.EvaluationException;

public class BitAndNot extends FunctionDef {

    public String getName() {
        return "bitAndNot";
    }

    public FunctionType getType() {
        return new FunctionType(IntType.get(), new FunctionType(IntType.get(), IntType.get()));
    }

    @Override
    public Object apply(Object value) throws EvaluationException {
        final Object fstInputValue = value;
        // Capturing the first operand here is why this inner function is typed Int to Int.
        return new FunctionDef(){
            public FunctionType getType() {
                return new FunctionType(IntType.get(), IntType.get());
            }

            @Override
            public Object apply(Object value) throws EvaluationException {
                final Object sndInputValue = value;

                // A null in either operand yields null instead of an error.
                if (fstInputValue != null && sndInputValue != null) {
                    long val1 = (Long) fstInputValue;
                    long val2 = (Long) sndInputValue;
                    // The second operand is inverted before the AND, so 12 (1100) and 10 (1010)
                    // give 4 (0100).
                    return val1 & (~val2);
                } else {
                    return null;
                }
            }
        };
    }
}
