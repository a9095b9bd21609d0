/*
 * Implements the ASL function minN, returning the smallest numeric element of a list as a Double.
 * Null and non-numeric elements are skipped, and a null list or one with no numeric element yields
 * null.
 */
package com.qualara.ae.aslfunctions.stat;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.NumberType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.asl.values.VList;

public class MinN extends FunctionDef {

	public String getName() {
		return "minN";
	}

	public FunctionType getType() {
		return new FunctionType(new ListType(NumberType.get()),
				RealType.get());
	}

	@Override
	public Object apply(Object value) throws EvaluationException {
		  VList list = (VList) value;
		  
		  if (list == null) return null;
		  
		  // Placeholder only: the first numeric element replaces it, so [3, 5] gives 3 rather than
		  // 0.
		  double min = 0;
		  boolean hasVal = false;
		  
		
		  
		  Double val;
		  
		  for (Object object : list) {
			if (object != null && object instanceof Number) 
			{
				val = ((Number) object).doubleValue();
				
				if (!hasVal) {
					min = val;
					hasVal = true;
				} else {
					if (val < min) min = val;
				}
				
			}
		}
		  
		  
		  if (hasVal) return min;
		  
		  return null;
	}

}
