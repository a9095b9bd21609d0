/*
 * Member access node: a parent term plus a selector that may be a Name, Str, Func, Int or nested
 * Field. The constructor normalizes the selector, getFieldName reduces it to a Name, and asString
 * renders the chain as dotted segments.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeState;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitor;
import com.qualara.ae.asl.interpreter.EvalVisitor;
import com.qualara.utilities.strings.StringUtils;

public class Field extends Term implements TypeVisitable {
    private Term parent;
    private Term field;
    private boolean isQuoted;

    public Field(Term parent, Term field) {
        this.parent = parent;
        this.field = field;
        // A Str selector marks the access as quoted; a Func selector is replaced by a copy flagged
        // as a field function, leaving the caller's Func untouched.
        if (field instanceof Str) {
            isQuoted = true;
        }
        else if (field instanceof Func) {
            this.field = new Func((Func)field, true);
        }
        // TODO - <...>.<int>
    }

    public boolean isQuoted() {
        return isQuoted;
    }

    public Term getParent() {
        return parent;
    }

    public Name getFieldName() {
        if (field instanceof Name) {
            return (Name)field;
        }
        if (field instanceof Func) {
            return new Name(((Func)field).getName());
        }
        if (field instanceof Str) {
            return new Name(((Str)field).getValue());
        }
        // An Int selector becomes its decimal text, so field 3 gives Name "3"; selector kinds not
        // handled here yield null.
        if (field instanceof Int) {
            return new Name("" + ((Int)field).getValue());
        }
        // For a nested Field only its parent counts, and only when that parent is a Name.
        if (field instanceof Field) {
            Field f = (Field)field;
            Term p = f.getParent();
            if (p instanceof Name) {
                return (Name)p;
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return "field";
    }

    public Term getField() {
        return field;
    }

    @Override
    public String toString() {
        return asString(this);
    }

    /**
     * Recurses through nested selectors: parent x with Name field a renders as x."a", escaped and
     * quoted, while other selectors use their own toString.
     */
    public String asString(Field f) {
        String res = f.parent.toString();
        if (f.field instanceof Field) {
            res += "." + asString((Field)f.field);
        }
        else {
            if (f.field instanceof Name) {
                String name = ((Name)f.field).getValue();
                res += ".\"" + StringUtils.escapeChars(name) + '"';
            }
            else {
                res += ("." + f.field.toString());
            }
        }
        return res;
    }

    public Type accept(TypeVisitor visitor, TypeState state) {
        return visitor.visit(this, state);
    }

    @Override
    public Object accept(EvalVisitor visitor) {
        return visitor.visit(this);
    }

}
