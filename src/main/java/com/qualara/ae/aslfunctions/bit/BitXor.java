/*
 * Provides bitwise XOR in curried form: applying it to the first integer yields a one-argument
 * function that keeps that operand and XORs it with the second.
 */
package com.qualara.ae.aslfunctions.bit;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.exception.EvaluationException;

public class BitXor extends FunctionDef {

    public String getName() {
        return "bitXor";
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

                // A null in either operand yields null; for 12 and 10 the result is 6, the bits
                // set in exactly one of them.
                if (fstInputValue != null && sndInputValue != null){
                    long val1 = (Long) fstInputValue;
                    long val2 = (Long) sndInputValue;
                    return val1 ^ val2;
                }else{
                    return null;
                }
            }
        };
    }
}
