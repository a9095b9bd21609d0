/*
 * Holds the meta properties, a map from value name to ValueDecl, and the predefined
 * FunctionHolder. The constructors that take a collection route each entry through
 * addValueDeclaration, so duplicate names are rejected, while addValue replaces silently.
 * AslCompiler builds a new instance from the type system's computed declarations after compiling.
 */
package com.qualara.ae.asl.compiler.codegen;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.asl.compiler.terms.MetaProps;
import com.qualara.ae.asl.compiler.terms.Name;
import com.qualara.ae.asl.compiler.terms.ValueDecl;
import com.qualara.ae.asl.exception.DuplicateValueDeclaration;
import com.qualara.utilities.i18n.LocMsg;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * An ASL definition. An ASL definition is what a valid compiled ASL must adhere to. It holds 
 * the set of declared values, the meta properties and the predefined functions. 
 */
public class AslDef {
	
	private MetaProps metaProps;
	private Map<String, ValueDecl> values = new HashMap<String, ValueDecl>();
    private FunctionHolder predefFunctions;
	
	/**
	 * Leaves metaProps null and the value map empty.
	 */
	public AslDef(final FunctionHolder predefFunctions) throws DuplicateValueDeclaration {
	    this.predefFunctions = predefFunctions;
	}
	
	public AslDef(Collection<ValueDecl> values, final FunctionHolder predefFunctions) throws DuplicateValueDeclaration {
	    this.predefFunctions = predefFunctions;
	    // A null collection is accepted and gives an empty map.
	    if (values != null) {
    		for (ValueDecl v: values) {
    			addValueDeclaration(v);
    		}
	    }		
	}

	public AslDef(MetaProps metaProps, Collection<ValueDecl> values, final FunctionHolder predefFunctions)
			throws DuplicateValueDeclaration {
		this(values, predefFunctions);
		// metaProps is assigned only after the delegated constructor finishes, so a duplicate name
		// throws before it is set.
		this.metaProps = metaProps;
	}

	public MetaProps getMetaProps() {
		return metaProps;
	}
	

	public void addValueDeclaration(ValueDecl value) {
		Name termName =  value.getValueName();
		String name = termName.getValue();
		// For two declarations named "x", the first is kept and the second throws
		// DuplicateValueDeclaration, with the second's Name term marked as the bad term.
		if (values.containsKey(name)) {
			throw new DuplicateValueDeclaration(new LocMsg(AslCompilerMessages.TERM_ALREADY_DECLARED), name)
				.setBadTerm(termName);
		} 
		values.put(name, value);
	}
	
	public Collection<ValueDecl> getDeclaredValues() {
		// Returns the HashMap's live values view in no defined order.
		return values.values();
	}
	
	public void addValue(final ValueDecl valueDecl) {
	    // Unlike addValueDeclaration, this silently replaces any declaration already stored under
	    // the same name.
	    values.put(valueDecl.getValueName().getValue(), valueDecl);
	}
	
	public ValueDecl getDeclaredValue(String name) {
		return values.get(name);
	}
	
    public FunctionHolder getPredefFunctions() {
        return predefFunctions;
    }

}
