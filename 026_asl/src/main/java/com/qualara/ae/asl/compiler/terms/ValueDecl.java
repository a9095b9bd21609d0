package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.codegen.AslDef;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.interpreter.Interpreter;

/**
 * A value declaration: "val name = expression" or "val name: Type = expression". The value is
 * evaluated on first use and then kept.
 */
public class ValueDecl extends Term {
    private Name valueName;
    private Type declaredType;
    private Term expression;
    private boolean evaluated;
    private Object value;

    public ValueDecl(Name valueName, Term expression) {
        this(valueName, null, expression);
    }

    public ValueDecl(Name valueName, Type declaredType, Term expression) {
        this.valueName = valueName;
        this.declaredType = declaredType;
        this.expression = expression;
    }

    public Name getValueName() {
        return valueName;
    }

    public Type getDeclaredType() {
        return declaredType;
    }

    public Term getExpression() {
        return expression;
    }

    public Object getValue(AslDef aslDef) {
        if (!evaluated) {
            value = new Interpreter(aslDef).evaluate(expression);
            evaluated = true;
        }
        return value;
    }

    @Override
    public String getName() {
        return "val";
    }

    @Override
    public String toString() {
        return "val " + valueName + (declaredType == null ? "" : " : " + declaredType) + " = " + expression + "\n";
    }
}
