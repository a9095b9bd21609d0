/*
 * Implements "<=" over numbers, strings and characters; equal values satisfy it, e.g. "ab" <= "ab"
 * is true, and Long 4 <= Double 4.0 is true since numbers compare as doubles.
 */
package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.compiler.types.Type;

public class LteFunc extends PolyBoolFunc {

	@Override
	public String getName() {
		return "<=";
	}
	
	@Override
	public Boolean compare(Number o1, Number o2) {
		return o1.doubleValue() <= o2.doubleValue();
	}
	
	@Override
	public Boolean compare(String left, String right) {
		return left.compareTo(right) <= 0;
	}
	
	@Override
	public Boolean compare(Character left, Character right) {				
			return left.compareTo(right) <= 0;
	}

	public LteFunc buildWithArgTypes(Type... argTypes){
		LteFunc f = new LteFunc();
		f.argTypes = argTypes;
		return f;
	}

}
