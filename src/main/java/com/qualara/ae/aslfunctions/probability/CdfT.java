/*
 * Computes the Student t cumulative probability as the curried two-argument ASL function cdfT:
 * apply captures the value and returns a function that does the work once it receives the degrees
 * of freedom. That inner step returns null for a null input, non-positive degrees of freedom or a
 * missing-value result, throws EvaluationException if either input is not a Number, and otherwise
 * returns DistributionFunctions.cdfT as a Double.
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

public class CdfT extends FunctionDef
{
    private static final String FUNCTION_NAME = "cdfT";

    @Override
    public String getName()
    {
        return FUNCTION_NAME;
    }

    @Override
    public FunctionType getType()
    {
        // Number to (Number to Real), one arrow per argument, matching the two levels of apply.
        return new FunctionType( NumberType.get(), 
        				new FunctionType( NumberType.get(),
        				RealType.get() ) );
    }

    @Override
    public Object apply( Object fstInputValue ) throws EvaluationException
    {
        return new FunctionDef()
        {

			@Override
			public FunctionType getType() {
				return new FunctionType( NumberType.get(),RealType.get() );
			}

			@Override
			public Object apply(Object sndInputValue) throws EvaluationException 
			{
				// Null is tested before type, so a null beside a non-numeric value yields null
				// rather than an exception.
				if ( fstInputValue == null || sndInputValue == null)
                  return null;

              if ( ( ( fstInputValue instanceof Number ) && ( sndInputValue instanceof Number ) ) == false )
                  throw new EvaluationException( new LocMsg( AslCompilerMessages.UNEXPECTED_TYPE, new Object[] { fstInputValue } ) );

              if ( fstInputValue == null || sndInputValue == null)
                  return null;
          
              double result = MissingValue.getMissing();                
              double X = ( (Number) fstInputValue ).doubleValue();
              double df = ( (Number) sndInputValue ).doubleValue();
              
              // if df is not positive - return system missing
              if (  df <= 0 )
              	return null ;
              
              // df is strictly positive at this point; a missing-value result from the library is
              // mapped to null on return.
              result = DistributionFunctions.cdfT(X,df);
              
              // return the result as a Double
        return MissingValue.isMissing(result) ? null : Double.valueOf(result);
			}               
        };
    }
}
