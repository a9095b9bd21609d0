/*
 * Implements "<": numbers compare by double value, characters by Character.compareTo, and strings
 * by String.compareTo, which orders by character code, so "Z" < "a" is true.
 */
package com.qualara.ae.asl.functions;

import com.qualara.ae.asl.compiler.types.Type;

public class LtFunc extends PolyBoolFunc {


	@Override
	public String getName() {
		return "<";
	}
	
	@Override
	public Boolean compare(Number o1, Number o2) {
		return o1.doubleValue() < o2.doubleValue();
	}

	@Override
	public Boolean compare(String left, String right) {
		return left.compareTo(right) < 0;
	}
	
	@Override
	public Boolean compare(Character left, Character right) {
		return left.compareTo(right) < 0;
	}

	public LtFunc buildWithArgTypes(Type... argTypes){
		LtFunc f = new LtFunc();
		f.argTypes = argTypes;
		return f;
	}

}
