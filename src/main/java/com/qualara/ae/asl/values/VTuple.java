/*
 * Fixed-length tuple value whose elements are reached as members named by their zero-based
 * position, such as "0" and "1". The elements are copied into a private array when the tuple is
 * built. The TupleType is computed from the element values on the first getType call and cached
 * after that. equals and hashCode are both based on the elements in order, and toString prints
 * them in parentheses with strings and characters quoted.
 */
package com.qualara.ae.asl.values;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.MemberAware;
import com.qualara.ae.asl.compiler.ValueTypeComputer;
import com.qualara.ae.asl.compiler.types.TupleType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.strings.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

public class VTuple implements MemberAware, Iterable<Object> {
    private Object[] fields;
    private TupleType tupleType;
    
    public VTuple(
        Object ... values
    ) {
        fields = new Object[values.length];
        // Copies the varargs array, so later writes to the caller's array do not reach the tuple.
        // The elements themselves are shared, not copied.
        System.arraycopy(values, 0, fields, 0, fields.length);
    }
    
    public VTuple(
        Collection<? extends Object> values
    ) {
        int size = values.size();
        fields = new Object[size];
        int i = 0;
        Iterator<? extends Object> it = values.iterator();
        // Takes exactly size() elements from the iterator, in iteration order.
        for ( i = 0; i < size; i++ ) {
            Object value  = it.next();
            fields[i] = value;
        }
    }
    
    public TupleType getType() {
        // Computed once from the element values at the time of the first call and reused
        // afterward.
        if ( tupleType==null ) {
            Type [] types = new Type[fields.length];
            for ( int i = 0; i < types.length; i++ ) {
                types[i] = ValueTypeComputer.valueToType(fields[i]);
            }
            tupleType = new TupleType(types);
        }
        return tupleType;
    }
    
    public int getLength() {
        return fields.length;
    }

    public boolean hasMember(String name) {
        // The name is converted with StringUtils.toInt with -1 as the fallback. Since -1 is out of
        // range, a name that yields the fallback is reported as absent; for a pair, "1" is a
        // member and "2" is not.
        return hasMember( StringUtils.toInt(name, -1) );
    }

    public boolean hasMember(int pos) {
       if ( pos >= 0 && pos < fields.length ) {
           return true;
       }
       return false;
    }
    
    public Object getMember(String name) {
        return getMember( StringUtils.toInt(name, -1) );
    }
    
    public Object getMember(int pos) {
        if ( pos >= 0 && pos < fields.length ) {
            return fields[pos];
        }
        // The missing position is reported as text, for example "-1" for a name that did not
        // convert.
        throw new EvaluationException( new LocMsg(AslCompilerMessages.MEMBER_NOT_FOUND, ""+pos) );
    }
    
    public boolean equals( Object o ) {
        if ( o instanceof VTuple ) {
            VTuple right = (VTuple)o;
            if ( fields.length != right.fields.length ) {
                return false;
            }
            for ( int i = 0; i < fields.length; i++ ) {
                if ( !Objects.equals(fields[i], right.fields[i]) ) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    public int hashCode() {
        // Hashes the elements in order, which agrees with equals comparing them pairwise with
        // Objects.equals.
        return Arrays.hashCode(fields);
    }
    
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // An empty tuple prints as "(  )". A pair of 1 and "a" prints as ( 1, "a" ), and a null
        // element prints as _.
        sb.append("( ");
        int i = 0;
        for ( Object o : fields ) {
            if ( i > 0 ) {
                sb.append(", ");
            }
            String s = null;
            if ( o == null ) {
                s = "_";
            }
            else if ( o instanceof String ) {
                s = "\"" + o + "\"";
            }
            else if ( o instanceof Character ) {
                s = "'" + o + "'";
            }
            else {
                s = o.toString();
            }
            sb.append(""+s);
            i++;
        }
        sb.append(" )");
        return sb.toString();
    }

    public Iterator<Object> iterator() {
        return new Iterator<Object>() {
            int pos = 0;
            public boolean hasNext() {
                return pos<fields.length;
            }

            public Object next() {
                // Reading past the end returns null rather than throwing.
                if ( pos >= fields.length ) {
                    return null;
                }
                Object v = fields[pos];
                pos++;
                return v;
            }

            // Does nothing, so elements cannot be removed through the iterator.
            public void remove() {
            }
        };
    }
}
