/*
 * Base for functions callable from ASL: subclasses supply the FunctionType and apply, and may
 * override the name, which defaults to "anonymous".
 */
package com.qualara.ae.asl.compiler;

import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.strings.StringUtils;

public abstract class FunctionDef implements Function1<Object, Object> {

    private String id = null;
    
    public String getName() {
        return "anonymous";
    }
    
    public abstract FunctionType getType();

    /**
     * The id is built on first call and cached, so later calls return the same string.
     */
    public String getId() {
        if (id == null) {
            id = "f_" + StringUtils.randomString(10) + Math.abs(hashCode()) + System.currentTimeMillis();
        }
        return id;
    }

    public boolean isAnonymous() {
        return false;
    }

    public abstract Object apply(Object arg) throws EvaluationException;
}
