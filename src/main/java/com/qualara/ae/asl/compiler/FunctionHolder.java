/*
 * Registry of FunctionDef objects keyed by getName(), which AslCompiler hands to AslParser as the
 * functions a program may call. The no-argument constructor registers fifteen built-in operator
 * functions, and callers then add, replace or remove entries. Since the key is the name, the map
 * never holds two functions with one name.
 */
package com.qualara.ae.asl.compiler;

import com.qualara.ae.asl.functions.AndFunc;
import com.qualara.ae.asl.functions.DivFunc;
import com.qualara.ae.asl.functions.EqFunc;
import com.qualara.ae.asl.functions.GtFunc;
import com.qualara.ae.asl.functions.GteFunc;
import com.qualara.ae.asl.functions.LtFunc;
import com.qualara.ae.asl.functions.LteFunc;
import com.qualara.ae.asl.functions.MinusFunc;
import com.qualara.ae.asl.functions.ModFunc;
import com.qualara.ae.asl.functions.MultFunc;
import com.qualara.ae.asl.functions.NeqFunc;
import com.qualara.ae.asl.functions.NotFunc;
import com.qualara.ae.asl.functions.OrFunc;
import com.qualara.ae.asl.functions.PlusFunc;
import com.qualara.ae.asl.functions.PowFunc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the imported set of functions that a specific compilation unit can depend on. It will have a built-in
 * default set of functions for primitive functions. Functions are keyed by their name.
 */
public class FunctionHolder implements Iterable<FunctionDef>{
    
    private Map<String, FunctionDef> functions = new HashMap<String, FunctionDef>();
    
    public FunctionHolder() {
    	// predefined functions
        addFunction(new MinusFunc());
        addFunction(new PlusFunc());
        addFunction(new MultFunc());
        addFunction(new DivFunc());
        addFunction(new ModFunc());
        addFunction(new PowFunc());
        addFunction(new GtFunc());
        addFunction(new GteFunc());        
        addFunction(new LtFunc());
        addFunction(new LteFunc());
        addFunction(new EqFunc());
        addFunction(new NeqFunc());
        addFunction(new OrFunc());
        addFunction(new AndFunc());
        addFunction(new NotFunc());
    }
    
    public void addFunction(FunctionDef f) {
        // A function whose name is already registered replaces the earlier one, so this can
        // override a built-in; subclasses that keep the default name "anonymous" overwrite each
        // other.
        functions.put(f.getName(), f);
    }
    
    public void removeFunction(FunctionDef f) {
        // Only the name is used, so this removes whichever function is registered under that name,
        // even if it is a different instance.
        functions.remove(f.getName());
    }
    
    public FunctionDef getFunction(String name) {
        return functions.get(name);
    }
    
    public boolean hasFunction(String name) {
        return functions.containsKey(name);
    }
    
    /**
     * This also drops the built-ins registered by the constructor.
     */
    public void clear() {
        functions.clear();
    }
    
    /**
     * Iteration order follows the HashMap and is not defined.
     */
    public Iterator<FunctionDef> iterator() {
        return functions.values().iterator();
    }

}
