/*
 * Turns a type name written in the source into a Type. The string constructor compares the name
 * with getName of each built-in singleton and takes the first match. A name that matches none
 * becomes a new TypeParam, so two declarations with the same unknown name get distinct TypeParam
 * objects.
 */
package com.qualara.ae.asl.compiler.terms;

import com.qualara.ae.asl.compiler.types.AnyType;
import com.qualara.ae.asl.compiler.types.BooleanType;
import com.qualara.ae.asl.compiler.types.CharType;
import com.qualara.ae.asl.compiler.types.DateType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.NumberType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.compiler.types.StringType;
import com.qualara.ae.asl.compiler.types.TimeType;
import com.qualara.ae.asl.compiler.types.TimestampType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeParam;

/**
 * A type written in the program text. A built-in type name gives that type; any other name is a
 * type parameter.
 */
public class TypeDecl {
    /**
     * The comparison uses equals, so it is case-sensitive: "Int" gives IntType while "int" becomes
     * a TypeParam.
     */
    private static final Type[] BUILT_IN = {IntType.get(), RealType.get(), NumberType.get(), StringType.get(),
        CharType.get(), DateType.get(), TimeType.get(), TimestampType.get(), BooleanType.get(), AnyType.get()};

    private Type type;

    public TypeDecl(String typeName) {
        for (Type t : BUILT_IN) {
            if (t.getName().equals(typeName)) {
                type = t;
                return;
            }
        }
        // Each unmatched name gets a new, unbound TypeParam.
        type = new TypeParam(typeName);
    }

    /**
     * For a type already known, this constructor skips the name lookup.
     */
    public TypeDecl(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
