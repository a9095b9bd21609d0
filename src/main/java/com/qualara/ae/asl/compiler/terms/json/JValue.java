/*
 * Term that wraps a parsed JObject so JSON configuration can sit in the term tree and be typed and
 * evaluated through the visitors. The static toJson turns one JSON value into text. JObject and
 * JArray call it for every key and element, and nested objects and arrays come out through their
 * own toString, which call toJson again.
 */
package com.qualara.ae.asl.compiler.terms.json;

import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.types.StringType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeState;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitable;
import com.qualara.ae.asl.compiler.typesystem.TypeVisitor;
import com.qualara.ae.asl.interpreter.EvalVisitor;

/**
 * A JSON object written in the program text (e.g. the configuration given to a function), or null.
 */
public class JValue extends Term implements TypeVisitable {
    private JObject object;

    public JValue(JObject object) {
        this.object = object;
    }

    public JObject getJObject() {
        return object;
    }

    @Override
    public String getName() {
        return "json";
    }

    @Override
    public String toString() {
        // Prints "null" when no object is held.
        return String.valueOf(object);
    }

    public Type accept(TypeVisitor visitor, TypeState state) {
        return visitor.visit(this, state);
    }

    @Override
    public Object accept(EvalVisitor visitor) {
        return visitor.visit(this);
    }

    /** JSON text of a value (String, Number, Boolean, null, JObject or JArray). */
    static String toJson(Object v) {
        // Only strings need escaping: a quote or backslash gets a backslash before it and a
        // newline becomes \n, so a"b prints as "a\"b".
        if (v instanceof String) {
            StringBuilder sb = new StringBuilder("\"");
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else sb.append(c);
            }
            return sb.append('"').toString();
        }
        // Numbers, Booleans, null, JObject and JArray use String.valueOf: null gives "null", and
        // the containers recurse through their toString.
        return String.valueOf(v);
    }
}
