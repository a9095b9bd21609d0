/*
 * Record value whose fields are kept in a LinkedHashMap keyed by field name, so iteration and
 * index lookups follow insertion order. Every constructor fills the map and then calls
 * makeRecordType, which gives the record a RecordType built from the fields' names and types.
 * Member access by name returns a field's value, while getField returns the FieldData itself.
 */
package com.qualara.ae.asl.values;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.types.RecordType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.utilities.i18n.LocMsg;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class RecordDataImpl implements RecordData {
    protected LinkedHashMap<String, FieldData> fields;
    protected RecordType recordType;
    
    public RecordDataImpl(FieldData... fields) {
        // If two fields share a name, the later one replaces the earlier value but keeps the
        // position where that name first appeared.
        this.fields = new LinkedHashMap<String, FieldData>(fields.length);
        for ( FieldData field : fields ) {
            this.fields.put( field.getName(), field );
        }
        makeRecordType();
    }
    
    /**
     * Each field starts with no value, since FieldDataImpl(FieldType) sets only the name and type.
     */
    public RecordDataImpl(RecordType rType) {
        fields = new LinkedHashMap<String, FieldData>(rType.getSize());
        for ( RecordType.FieldType field : rType ) {
            fields.put(field.getName(), new FieldDataImpl(field));
        }
        makeRecordType();
    }
    
    public RecordDataImpl(Iterable<FieldData> fields) {
        this.fields = new LinkedHashMap<String, FieldData>();
        for ( FieldData field : fields ) {
            this.fields.put( field.getName(), field );
        }
        makeRecordType();
    }
    
    /**
     * Fields passed here override same-named fields of the record: for record {a, b} plus a new b,
     * the result has a and the new b, still in that order.
     */
    public RecordDataImpl(RecordData record, FieldData ...fields ) {
        this.fields = new LinkedHashMap<String, FieldData>(record.getNumberOfFields() + fields.length );
        for ( FieldData field : record ) {
            this.fields.put(field.getName(), field);
        }
        for ( FieldData field : fields ) {
            this.fields.put( field.getName(), field );
        }
        makeRecordType();
    }
    
    public FieldData getField( String name ) {
        // Returns null for an unknown name.
        return fields.get(name);
    }
    
    /**
     * Walks the keys in insertion order, so the cost grows with the index; for fields a, b, c,
     * index 1 gives b. An index out of range returns null rather than throwing.
     */
    public FieldData getField(int index) {
        if ( index >= 0 && index < fields.size() ) {
            int i = 0;
            for ( String key : fields.keySet() )  {
                  if ( i == index ) {
                      return fields.get(key);
                  }
                  i++;
            }
        }
        return null;
    }
    
    public int getNumberOfFields() {
        return fields.size();
    }

    public Iterator<FieldData> iterator() {
        return fields.values().iterator();
    }

    public boolean hasMember(String name) {
        return fields.containsKey(name);
    }

    public Object getMember(String name) {
       // Returns the field's value rather than its FieldData; a field that exists with a null
       // value gives null, while an unknown name throws.
       if ( fields.containsKey(name) ) {
           return fields.get(name).getValue();
       }
       throw new EvaluationException( new LocMsg(AslCompilerMessages.MEMBER_NOT_FOUND, name) );
    }
    
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for ( String key : fields.keySet() ) {
            FieldData fd = fields.get(key);
            // One line per field in insertion order, showing its name, value and type.
            sb.append("Field ").append(key).append(" Value ").append(fd.getValue()).append(" Type ").append(fd.getType()).append("\n");
        }
        return sb.toString();
    }
    
    public RecordType getType() {
        return recordType;
    }
    
    private void makeRecordType() {
        // The Iterable reads the fields map each time it is iterated and turns each FieldData into
        // a FieldType from its name and type; remove is refused.
        recordType = new RecordType(new Iterable<RecordType.FieldType>() {
                public Iterator<RecordType.FieldType> iterator() {
                    return new Iterator<RecordType.FieldType>() {
                        Iterator<FieldData> it = RecordDataImpl.this.fields.values().iterator();

                        public boolean hasNext() {
                            return it.hasNext();
                        }

                        public RecordType.FieldType next() {
                            FieldData next = it.next();
                            return new RecordType.FieldType(next.getName(), next.getType());
                        }

                        public void remove() {
                           throw new UnsupportedOperationException();
                        }
                    };
                }
            });
    }
}
