package com.qualara.ae.asl.compiler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Parameter holder for {@link AslCompiler}. It accepts both string arguments that can 
 * be retrieved by their key. Also can store references to different objects by type. The 
 * AslParams is then accessed by the {@link AslRuntime} previous to code generation via the {@link AslParamsScope}. 
 */
public class AslParams implements Iterable<String> {
    
    // general runtime values
    public static final String EXECUTION_ID = "execution.id";
    /**
     * String keys for set and get. Keys are case sensitive.
     */
    public static final String CONTEXT = "context";
    public static final String NULL_AS_FALSE = "null.as.false";
    public static final String PROJECT_NAME = "project.name";
    public static final String RESUME = "resume";
    /**
     * This is not a key. It is the default Locale, read once when the class loads.
     */
    public static final Locale LOCALE = Locale.getDefault();
    
    // holder
    private Map<String, String> params = new HashMap<>();
    /**
     * Holds one reference per Class key, so a later setRef or setRefAs for the same type replaces
     * the earlier one.
     */
    private Map<Class<?>, Object> refs = new HashMap<>();
    
    /**
     * Stores a value
     * @param name the name of the value. It is case sensitive.
     * @param value the string value to store
     * @return this AslParams for chained sequence of sets.
     */
    public AslParams set(String name, String value) {
        // Replaces any value already stored under the same name.
        params.put(name, value);
        return this;
    }
    
    /**
     * Stores the reference of the object using its own class as the key.  
     * @param value The object to associate to be stored. 
     * @return this AslParams holder for chained sequence.
     */
    public AslParams setRef(final Object value) {
        // The key is the runtime class, so getRef with an interface or superclass will not find
        // it; use setRefAs for that. A null value is ignored.
        if (value != null) setRefAs(value, value.getClass());
        return this;
    }
    
    /**
     * Stores the reference of an object associating the passed class instance as its type. This method is to be used for interfaced classes. If we have
     * <pre>
     * interface A {};
     * class AA implements A {};
     * </pre>
     * If an instance of <code>AA aa</code> is passed to be stored, it should be store using: 
     * <pre>setRefAs(aa, A.class)</pre> and retrieved by: <pre>getRef(A.class)</pre>
     * @param value The reference to store
     * @param cls the type to associate the reference with
     * @return this AslParams holder for chained sequence.
     */
    public AslParams setRefAs(final Object value, Class<?> cls) {
        // A null value is ignored, so any reference already stored for cls is kept rather than
        // cleared.
        if (value != null) refs.put(cls, value);
        return this;
    }
    
    /**
     * Retrieves a stored object associated to the passed class instance. 
     * @param clazz the class type
     * @return the object stored or NULL if no matching 
     */
    @SuppressWarnings("unchecked")
    public <T> T getRef(Class<T> clazz) {
        Object value = refs.get(clazz);
        // Returns null both when nothing is stored for clazz and when the stored object is not an
        // instance of clazz.
        return (value != null && clazz.isAssignableFrom(value.getClass())) ? clazz.cast(value) : null;
    }
    
    /**
     * Retrieves a string stored by key.
     * @param name the name of the value to retrieve, it is case sensitive.
     * @return the string stored with the passed key or NULL if no value was previously stored.
     */
    public String get(String name) {
        return params.get(name);
    }

    /**
     * Provides a iterator of all stored keys
     * @return an Iterator over the stored keys.
     */
    @Override
    public Iterator<String> iterator() {
        // Covers only the string parameters, not the references stored with setRef.
        return params.keySet().iterator();
    }

}
