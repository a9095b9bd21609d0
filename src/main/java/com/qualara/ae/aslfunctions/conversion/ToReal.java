/*
 * Implements the toReal conversion, mapping a value of any type T to a Double. Numbers are widened
 * through doubleValue, and strings are parsed with a DecimalFormat using the default locale. Null,
 * an empty string, unparsable text, a parse that yields an infinity, or any other type all give
 * null. buildWithArgTypes ignores its type arguments and returns a new instance.
 */
package com.qualara.ae.aslfunctions.conversion;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.compiler.typesystem.TypeParam;
import com.qualara.ae.asl.exception.EvaluationException;

import java.text.DecimalFormat;
import java.text.ParseException;

public class ToReal extends FunctionDef implements Polymorphic{

    private static final String FUNCTIONNAME = "toReal";

    private final DecimalFormat formatter = new DecimalFormat();

    private TypeParam t = new TypeParam("T");

    private FunctionType functionType = new FunctionType(t, RealType.get());

    public String getName() {
        return FUNCTIONNAME;
    }

    public FunctionType getType() {
        return functionType;
    }

    @Override
    public Object apply(Object obj) throws EvaluationException {
    	
    	if (obj == null){
    		return null;
    	}
    	
    	if (obj instanceof Number){
    		// Integers convert exactly up to 2^53; a larger long such as 2^53+1 rounds to the
    		// nearest double.
    		return ((Number)obj).doubleValue();
    	}
        
        if (obj instanceof String) {
        	
        	String conversionValue = (String)obj;
            
        	if (conversionValue.length() == 0){
        		return null;
        	}
        	
            try {
                // Only the leading numeric prefix is read, so "2.5kg" gives 2.5, while "kg" throws
                // and falls through to null.
                double result = formatter.parse((String)obj).doubleValue();
                // values outside the double range (infinities) are not converted
                if (result < -1.7976931348623157E308 || result > Double.MAX_VALUE) {
                    return null;
                }
                return result;
            } catch (ParseException e) {
                return null;
            }
            
        }

        return null;
    }

	@Override
	public FunctionDef buildWithArgTypes(Type... typarSubs) {
		// Each specialisation gets its own instance and formatter, whatever types were
		// substituted.
		return new ToReal();
	}

}
