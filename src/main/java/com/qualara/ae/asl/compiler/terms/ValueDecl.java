package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.codegen.AslDef;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.interpreter.Interpreter;

/**
 * A value declaration: "val name = expression" or "val name: Type = expression". The value is
 * evaluated on first use and then kept; a typed copy shares it.
 */
public class ValueDecl extends Term {
    private Name valueName;
    private Type declaredType;
    private Term expression;
    /** The value once evaluated, shared with the typed copies. */
    private Object[] value = null;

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
        if (value == null) {
            value = new Object[] {new Interpreter(aslDef).evaluate(expression)};
        }
        return value[0];
    }

    /** A copy with the given type, which shares this declaration's value once evaluated. */
    public ValueDecl typed(Type type, AslDef aslDef) {
        getValue(aslDef);
        ValueDecl copy = new ValueDecl(valueName, type, expression);
        copy.value = value;
        copy.setStartInput(getStartInput());
        return copy;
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
