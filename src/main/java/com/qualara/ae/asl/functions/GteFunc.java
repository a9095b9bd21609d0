/*
 * Implements ">=" over numbers, strings and characters; buildWithArgTypes returns a new instance
 * carrying the operand types and leaves the receiver unchanged. Numbers compare as doubles, so
 * Integer 2 >= Double 2.0 is true.
 */
package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.compiler.types.Type;

public class GteFunc extends PolyBoolFunc {
	
	public GteFunc() {
		
	}	

	@Override
	public String getName() {
		return ">=";
	}
	
	@Override
	public Boolean compare(Number o1, Number o2) {
		return o1.doubleValue() >= o2.doubleValue();
	}
	
	@Override
	public Boolean compare(String left, String right) {				
			return left.compareTo(right) >= 0;
	}
	
	@Override
	public Boolean compare(Character left, Character right) {				
			return left.compareTo(right) >= 0;
	}

	public GteFunc buildWithArgTypes(Type... argTypes){
		GteFunc f = new GteFunc();
		f.argTypes = argTypes;
		return f;
	}

}
