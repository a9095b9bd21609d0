/*
 * Computes the F-distribution cumulative probability as the curried three-argument ASL function
 * cdfF. apply receives the value and returns a function awaiting the first degrees of freedom,
 * which in turn returns one awaiting the second; only that innermost step computes. Each anonymous
 * FunctionDef captures the arguments already supplied through the enclosing parameters, so no
 * state is shared across calls. The innermost step returns null for any null input, non-positive
 * degrees of freedom or a missing-value result, throws EvaluationException when an input is not a
 * Number, and otherwise returns DistributionFunctions.cdfF as a Double.
 */
package com.qualara.ae.aslfunctions.probability;

import com.qualara.ae.asl.AslCompilerMessages;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.NumberType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.math.MissingValue;
import com.qualara.math.statistics.DistributionFunctions;
import com.qualara.utilities.i18n.LocMsg;

public class CdfF extends FunctionDef
{
    private static final String FUNCTION_NAME = "cdfF";

    @Override
    public String getName()
    {
        return FUNCTION_NAME;
    }

    @Override
    public FunctionType getType()
    {
        // One nested FunctionType per argument, Number to Number to Number to Real, matching the
        // three levels of apply below.
        return new FunctionType( NumberType.get(), 
        				new FunctionType( NumberType.get(), 
        						new FunctionType( NumberType.get(), 
        						RealType.get() ) ) );
    }

    @Override
    public Object apply( Object fstInputValue ) throws EvaluationException
    {
        // Only captures the value; a null or non-numeric first argument is not checked until the
        // third argument arrives.
        return new FunctionDef()
        {

			@Override
			public FunctionType getType() {
				return new FunctionType( NumberType.get(),new FunctionType( NumberType.get(), RealType.get() ));
			}

			@Override
			public Object apply(Object sndInputValue) throws EvaluationException {
				return new FunctionDef()
		        {

					@Override
					public FunctionType getType() {
						return new FunctionType( NumberType.get(),RealType.get() );
					}

					@Override
					public Object apply(Object trdInputValue) throws EvaluationException 
					{
						// Nulls are tested before types, so a null in any position returns null
						// even when another argument is non-numeric.
						if ( fstInputValue == null || sndInputValue == null || trdInputValue == null )
	                        return null;
	
	                    if ( ( ( fstInputValue instanceof Number ) && ( sndInputValue instanceof Number ) && ( trdInputValue instanceof Number ) ) == false )
	                        throw new EvaluationException( new LocMsg( AslCompilerMessages.UNEXPECTED_TYPE, new Object[] { fstInputValue } ) );
	
	                    if ( fstInputValue == null || sndInputValue == null || trdInputValue == null )
	                        return null;
	                
	                    double result = MissingValue.getMissing();                
	                    double X = ( (Number) fstInputValue ).doubleValue();
	                    double df1 = ( (Number) sndInputValue ).doubleValue();
	                    double df2 = ( (Number) trdInputValue ).doubleValue();
	                    
	                    // if df is not positive - return system missing
	                    if ( ( df1 <= 0 ) || ( df2 <= 0 ) )
	                    	return null ;
	                        
	                    // call the distribution function
	                    result = DistributionFunctions.cdfF(X,df1,df2);
	                    
	                    // return the result as a Double
        	            return MissingValue.isMissing(result) ? null : Double.valueOf(result);
					}
		        };
			}
        };
    }
}
