/*
 * Holds one named, typed field of a record value, and passes member lookups on to the value when
 * that value is itself MemberAware.
 */
package com.qualara.ae.asl.values;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.MemberAware;
import com.qualara.ae.asl.compiler.types.RecordType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.utilities.i18n.LocMsg;

public class FieldDataImpl implements FieldData {
    private String name;
    private Object value;
    private Type type;
    
    /**
     * The two-argument constructors leave value null.
     */
    public FieldDataImpl(String name, Type type) {
        this.name = name;
        this.type = type;
    }
    
    public FieldDataImpl(RecordType.FieldType ft) {
        this.name = ft.getName();
        this.type = ft.getType();
    }
    
    public FieldDataImpl(String name, Type type, Object value) {
        this(name, type);
        this.value = value;
    }
    
    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public Type getType() {
        return type;
    }

    public boolean hasMember(String name) {
        // False when value is null or not MemberAware, so getMember then throws MEMBER_NOT_FOUND
        // instead of failing on the cast.
        return value instanceof MemberAware && ((MemberAware)value).hasMember(name);
    }

    public Object getMember(String name) {
        if ( hasMember(name) ) {
            return ((MemberAware)value).getMember(name);
        }
        else {
            throw new EvaluationException(new LocMsg(AslCompilerMessages.MEMBER_NOT_FOUND, name ));
        }
    }
    
}
