/*
 * Converts between compiler types and a data-model field description made of structure, storage
 * and list depth, in both directions. fieldToType builds a primitive type from the field's
 * storage, or wraps it in nested ListType levels, one more than the field's depth.
 * typeToFieldStructStorage walks nested ListTypes inward and counts the nesting back into a depth.
 * The two agree on nesting: a LIST field of depth 1 becomes a list of lists, which maps back to
 * LIST with depth 1. All methods are static and keep no state; the logger only reports list types
 * that have no element type.
 */
package com.qualara.ae.asl.util;

import com.qualara.ae.asl.compiler.types.CharType;
import com.qualara.ae.asl.compiler.types.DateType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.NothingType;
import com.qualara.ae.asl.compiler.types.NumberType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.compiler.types.StringType;
import com.qualara.ae.asl.compiler.types.TimeType;
import com.qualara.ae.asl.compiler.types.TimestampType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.Structure;
import com.qualara.utilities.functional.Tuple3;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StorageUtils
{
    private static final Logger log = LogManager.getLogger(StorageUtils.class);

    /**
     * A non-primitive field always yields at least one ListType level: depth 0 gives a list of the
     * storage type, and depth 2 gives a list of lists of lists.
     */
    public static Type fieldToType(Field field)
    {
        if (field.getStructure() == Structure.PRIMITIVE)
        {
            return storageToType(field.getStorage());
        }
        else
        {
            Type retType = new ListType(storageToType(field.getStorage()));
            for(int i=0; i<field.getDepth(); i++)
            {
                retType = new ListType(retType);
            }
            return retType;
        }
    }
    
    /**
     * Any storage that no case matches returns null, and fieldToType passes that null on, even
     * when it is wrapped inside a ListType; a null storage makes the switch throw
     * NullPointerException.
     */
    private static Type storageToType(Storage storage)
    {
        switch(storage)
        {
        	case INT:
        	    return IntType.get();
        	case DATE:
                return DateType.get();
        	case TIME:
                return TimeType.get();
        	case TIMESTAMP:
                return TimestampType.get();
        	case REAL:
                return RealType.get();
        	case STRING:
                return StringType.get();
            case UNKNOWN:
                return NothingType.get();
        }
        return null;
    }
    
    public static Tuple3<Structure, Storage, Integer> typeToFieldStructStorage(Type type)
    {
        return typeToFieldStructStorage(type, 0);
    }
    
    /**
     * Returns null for any type not tested below, so callers must handle null. The mapping loses
     * detail: NumberType becomes REAL and CharType becomes STRING, so converting back with
     * fieldToType gives RealType or StringType.
     */
    private static Tuple3<Structure, Storage, Integer> typeToFieldStructStorage(Type type, int depth)
    {
        if (type instanceof RealType || type instanceof NumberType)
        {
            return new Tuple3<Structure, Storage, Integer>(Structure.PRIMITIVE, Storage.REAL, 0);
        }
        else if (type instanceof IntType)
        {
            return new Tuple3<Structure, Storage, Integer>(Structure.PRIMITIVE, Storage.INT, 0);
        }
        else if (type instanceof StringType)
        {
            return new Tuple3<Structure, Storage, Integer>(Structure.PRIMITIVE, Storage.STRING, 0);
        }
        else if (type instanceof CharType)
        {
            return new Tuple3<Structure, Storage, Integer>(Structure.PRIMITIVE, Storage.STRING, 0);
        }
        else if (type instanceof DateType)
        {
            return new Tuple3<Structure, Storage, Integer>(Structure.PRIMITIVE, Storage.DATE, 0);
        }
        else if (type instanceof TimeType)
        {
            return new Tuple3<Structure, Storage, Integer>(Structure.PRIMITIVE, Storage.TIME, 0);
        }
        else if (type instanceof TimestampType)
        {
            return new Tuple3<Structure, Storage, Integer>(Structure.PRIMITIVE, Storage.TIMESTAMP, 0);
        }
        else if (type instanceof NothingType)
        {
            return new Tuple3<Structure, Storage, Integer>(Structure.PRIMITIVE, Storage.UNKNOWN, 0);
        }
        //
        // List Type of list is a multiple type
        //
        else if (type instanceof ListType)
        {
            Type elemType = ((ListType)type).getElemType();
            // A list with no element type still reports LIST, with UNKNOWN storage and depth 0,
            // after logging a warning.
            if (elemType == null)
            {
                if (log.isEnabled(Level.WARN))
                {
                    log.warn("Unknown storage for list type!!!!");
                }
                return new Tuple3<Structure, Storage, Integer>(Structure.LIST, Storage.UNKNOWN, 0);
            }
            else
            {
                Tuple3<Structure, Storage, Integer> subelem = typeToFieldStructStorage(elemType, depth + 1);
                // An unrecognised element type at any level of nesting makes the whole list
                // unmappable.
                if (subelem == null)
                {
                    return null;
                }
                // A primitive element means a single list level, depth 0; a list element adds one
                // to its own depth, so a list of lists of INT gives LIST, INT, 1.
                if (subelem._1() == Structure.PRIMITIVE)
                {
                    return new Tuple3<Structure, Storage, Integer>(Structure.LIST, subelem._2(), 0);
                }
                else
                {
                    return new Tuple3<Structure, Storage, Integer>(Structure.LIST, subelem._2(), subelem._3() + 1);
                }
            }
        }
        return null;
    }
}
