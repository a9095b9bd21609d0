/*
 * Implements the toInt conversion, mapping a value of any type T to an integer returned as a Long.
 * Numbers are truncated and strings are parsed with a DecimalFormat using the default locale.
 * Null, an empty string, unparsable text or any other type all give null instead of an error.
 */
package com.qualara.ae.aslfunctions.conversion;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeParam;
import com.qualara.ae.asl.exception.EvaluationException;

import java.text.DecimalFormat;
import java.text.ParseException;

public class ToInt extends FunctionDef implements Polymorphic{

    private static final String FUNCTIONNAME = "toInt";

    /**
     * Uses the default locale's separators, so with an English locale "1,234" parses to 1234.
     */
    private final DecimalFormat formatter = new DecimalFormat();

    private TypeParam t = new TypeParam("T");

    private FunctionType functionType = new FunctionType(t, IntType.get());

    public FunctionType getType() {
        return functionType;
    }

    public String getName() {
        return FUNCTIONNAME;
    }
    
    @Override
    public Object apply(Object obj) throws EvaluationException {
    	
    	if (obj == null){
    		return null;
    	}
    	
    	if (obj instanceof Number){
    		// The fraction is dropped, not rounded: for a Double, 3.9 gives 3 and -3.9 gives -3.
    		return ((Number) obj).longValue();
    	}
        
        if (obj instanceof String) {
            
        	String conversionValue = (String) obj;
        	
        	if (conversionValue.length() == 0) {
        		return null;
        	}

            try {           	
            	// parse reads the longest valid prefix, so "12abc" gives 12 and "1.7" gives 1
            	// after truncation. It throws only when no number starts the text, including text
            	// with leading spaces.
            	return formatter.parse(conversionValue).longValue();           	
            } catch (ParseException e) {
                return null;
            }
        }

        return null;
    }

	@Override
	public FunctionDef buildWithArgTypes(Type... typarSubs) {
		// The type substitutions are ignored. Each specialisation gets a fresh instance with its
		// own formatter.
		return new ToInt();
	}

}
