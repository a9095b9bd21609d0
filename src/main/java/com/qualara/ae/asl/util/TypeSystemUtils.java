/*
 * Resolves a type by following bound type variables and type parameters to the types they are
 * bound to, and rebuilds record, function, tuple and list types with their component types
 * resolved the same way. reveal is the entry point: each private helper builds a new structured
 * type and calls back into reveal for its parts, so resolution reaches any depth of nesting.
 * Unbound variables and parameters, and every other kind of type, come back unchanged.
 */
package com.qualara.ae.asl.util;

import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.RecordType;
import com.qualara.ae.asl.compiler.types.TupleType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeParam;
import com.qualara.ae.asl.compiler.typesystem.TypeVariable;

import java.util.ArrayList;
import java.util.List;

public class TypeSystemUtils {
    
    public static  Type reveal(Type t) {
        // A bound variable may be bound to another variable, so the recursion keeps following
        // bindings until it reaches an unbound one or a non-variable type; with a bound to b and b
        // bound to Int, the result is Int.
        if ( t instanceof TypeVariable ) {
            TypeVariable tv = (TypeVariable)t;
            if ( tv.isBound() ) {
                return reveal(tv.getBoundType());
            }
        }
        else if ( t instanceof RecordType ) {
            return revealRecord( (RecordType)t );
        }
        else if ( t instanceof FunctionType ) {
            return revealFunctionType( (FunctionType)t );
        }
        else if ( t instanceof TupleType  ) {
            return revealTupleType((TupleType)t);
        }
        else if ( t instanceof ListType ) {
            return revealListType((ListType)t);
        }
        else if ( t instanceof TypeParam ) {
            TypeParam tv = (TypeParam)t;
            if ( tv.isBound() ) {
                return reveal(tv.getBoundType());
            }
        }
        // Unbound TypeVariables and TypeParams, and types of any other kind, fall through to here
        // and are returned as they are.
        return t;
    }
    
    /**
     * Builds a new array of the same length; the input array is not changed.
     */
    public static Type[] reveal(Type[] types) {
        Type [] rTypes = new Type[types.length];
        for ( int i = 0; i < rTypes.length; i++  ) {
            rTypes[i] = reveal(types[i]);
        }
        return rTypes;
    }
    
    /**
     * Sometimes we end up with nested levels of type variables and we just want
     * to resolve permanently. 
     */
    private static TupleType revealTupleType(TupleType tup) {
        Type [] types = tup.getTypes();
        Type [] newT = new Type[types.length];
        for ( int i = 0; i < newT.length; i++ )  {
            newT[i] = reveal(types[i]);
        }
        return new TupleType(newT);
    }
    
    
    private static ListType revealListType(ListType list) {
        return new ListType(reveal(list.getElemType()));
    }
    
    
    private static FunctionType revealFunctionType(FunctionType ft) {
        Type rt = ft.getReturnType();
        // A curried type such as a -> b -> c has a FunctionType as its return type, which is
        // rebuilt here by recursing straight into this method.
        if ( rt instanceof FunctionType) {
           return new FunctionType(reveal(ft.getArgType()), revealFunctionType((FunctionType)rt)); 
        }
        return new FunctionType(reveal(ft.getArgType()), reveal(rt));
    }
    
    private static RecordType revealRecord( RecordType r ) {
        List<RecordType.FieldType> l = new ArrayList<RecordType.FieldType>();
        // Field names and their order are kept; only the field types are resolved.
        for ( RecordType.FieldType fieldType : r ) {
            Type ft = fieldType.getType();
            if ( ft instanceof RecordType ) {
                l.add( new RecordType.FieldType( fieldType.getName(), revealRecord( (RecordType)ft) ) );
            }
            else {
                l.add( new RecordType.FieldType( fieldType.getName(), reveal(ft) ) );
            }
        }
        return new RecordType(l);
    }
}
