package com.qualara.ae.asl.util;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.terms.BoolTerm;
import com.qualara.ae.asl.compiler.terms.Func;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.utilities.functional.Function1;

import java.util.ArrayList;
import java.util.List;

public class FunctionUtils {
    
    /**
     * Builds a chain of FunctionDefs following the given function type. Each
     * application collects one argument; once the last argument is applied,
     * f is called with all collected arguments.
     */
    public static FunctionDef curry(final FunctionType functionType, Function1<Object[],Object> f) {
        return curry(functionType, new ArrayList<Object>(), f);
    }
    
    /**
     * Each apply copies the values list and adds its argument, so arguments are stored in application
     * order. For the type a -> b -> c, the first apply stores a and returns the inner step. The
     * second apply stores b and calls f with [a, b].
     */
    private static FunctionDef curry(final FunctionType functionType, final List<Object> values, final Function1<Object[],Object> f) {
        Type rType = functionType.getReturnType();
        
        if (rType instanceof FunctionType) {
            return new FunctionDef() {
                // The inner step is built once, when this step is created, and gives the type; each
                // apply returns a fresh inner step holding its own copy of the values.
                FunctionDef next = curry((FunctionType)rType, values, f);
                public FunctionType getType() {
                    return new FunctionType( functionType.getArgType(), next.getType() );
                }
                public Object apply(Object value) throws EvaluationException {
                    List<Object> vs = new ArrayList<Object>(values);
                    vs.add(value);
                    return curry((FunctionType)rType, vs, f);
                }
            };
        }
        
        
        return new FunctionDef() {
            public FunctionType getType() {
                return functionType;
            }
            public Object apply(Object value) throws EvaluationException {
                List<Object> vs = new ArrayList<Object>(values);
                vs.add(value);
                return f.apply(vs.toArray());
            }
        };
    }
    /**
     * Prints a binary operator node in infix form, e.g. "a < b"; an operand that is itself an
     * operator call is put in parentheses.
     */
    public static String toInfixString(BoolTerm term) {
        return operand(term.getLeft()) + " " + term.getName() + " " + operand(term.getRight());
    }

    private static String operand(Object t) {
        return t instanceof Func && !(((Func) t).getFunc() instanceof BoolTerm) && ((Func) t).getName() != null
                && !Character.isLetter(((Func) t).getName().charAt(0)) || t instanceof BoolTerm ? "(" + t + ")" : String.valueOf(t);
    }
}
