/*
 * Provides bitwise AND in curried form: applying it to the first integer yields a one-argument
 * function that keeps that operand and ANDs it with the second.
 */
package com.qualara.ae.aslfunctions.bit;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.exception.EvaluationException;

public class BitAnd extends FunctionDef {

    public String getName() {
        return "bitAnd";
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
                // A null in either operand yields null instead of an error; for 12 and 10 the
                // result is 8.
                if (fstInputValue != null && sndInputValue != null) {
                    long val1 = (Long) fstInputValue;
                    long val2 = (Long) sndInputValue;
                    long res = val1 & val2;
                    return res;
                } else {
                    return null;
                }
            }
        };
    }
}
