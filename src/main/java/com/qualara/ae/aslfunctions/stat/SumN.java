/*
 * Implements the ASL function sumN, adding the numeric elements of a list and returning the total
 * as a Double. It returns null for a null list, a list with no non-null element, or an overflowing
 * sum.
 */
package com.qualara.ae.aslfunctions.stat;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.NumberType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.values.VList;

public class SumN extends FunctionDef {

	public String getName() {
		return "sumN";
	}

	public FunctionType getType() {
		return new FunctionType(new ListType(NumberType.get()),
				RealType.get());
	}

	@Override
	public Object apply(Object value) throws EvaluationException {
		  VList list = (VList) value;
		  
		  if (list == null) return null;
		  
		  double sum = 0;
		  boolean hasVal = false;
		  
		  Double val;
		  
		  for (Object object : list) {
			if (object != null) 
			{
				// Set for every non-null element, numeric or not, so [null, "a"] returns 0.0 while
				// [null] returns null.
				hasVal = true;
				
				if (object instanceof Number) 
				{
					val = ((Number) object).doubleValue();
					
					sum += val;
					
					//In case sum exceeds double borders we return missing values
					if (Double.isInfinite(sum)) return null;
				}
				
			}
		}
		  
		  
		  if (hasVal) return sum;
		  
		  return null;
	}

}
