/*
 * Implements ">" over numbers, strings and characters; numbers of mixed types compare by double
 * value, so Integer 3 > Double 2.5 is true, while strings and characters use their natural
 * ordering.
 */
package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.compiler.types.Type;

public class GtFunc extends PolyBoolFunc {	

	@Override
	public String getName() {
		return ">";
	}
	
	@Override
	public Boolean compare(Number o1, Number o2) {
		return o1.doubleValue() > o2.doubleValue();
	}
	
	@Override
	public Boolean compare(String left, String right) {				
			return left.compareTo(right) > 0;
	}	
	
	@Override
	public Boolean compare(Character left, Character right) {				
			return left.compareTo(right) > 0;
	}

	public GtFunc buildWithArgTypes(Type... argTypes){
		GtFunc f = new GtFunc();
		f.argTypes = argTypes;
		return f;
	}

}
