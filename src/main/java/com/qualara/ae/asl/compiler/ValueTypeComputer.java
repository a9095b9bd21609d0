/*
 * Maps a runtime value to its ASL type, and checks whether a value fits a given type. Containers
 * are checked element by element, Date, Time and Timestamp by class alone, and the remaining types
 * by asking whether valueToType's answer is a subtype.
 */
package com.qualara.ae.asl.compiler;

import com.qualara.ae.asl.compiler.types.AnyType;
import com.qualara.ae.asl.compiler.types.BooleanType;
import com.qualara.ae.asl.compiler.types.CharType;
import com.qualara.ae.asl.compiler.types.DateType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.ListType;
import com.qualara.ae.asl.compiler.types.NothingType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.compiler.types.RecordType;
import com.qualara.ae.asl.compiler.types.StringType;
import com.qualara.ae.asl.compiler.types.TimeType;
import com.qualara.ae.asl.compiler.types.TimestampType;
import com.qualara.ae.asl.compiler.types.TupleType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.asl.util.TypeSystemUtils;
import com.qualara.ae.asl.values.RecordData;
import com.qualara.ae.asl.values.VList;
import com.qualara.ae.asl.values.VTuple;

/**
 * Relates runtime values to ASL types. Int values are Longs, Real values Doubles; Date, Time and
 * Timestamp values are numbers (see DateTimeHelper).
 */
public class ValueTypeComputer {

	public static Type valueToType(Object value) {
		if (value == null) return NothingType.get();
		// Integer and Long both give Int; any other Number, such as a Float, gives Real.
		if (value instanceof Long || value instanceof Integer) return IntType.get();
		if (value instanceof Number) return RealType.get();
		if (value instanceof String) return StringType.get();
		if (value instanceof Character) return CharType.get();
		if (value instanceof Boolean) return BooleanType.get();
		// Lists, tuples, records and functions report their own types; anything unmatched below is
		// AnyType.
		if (value instanceof VList) return ((VList) value).getType();
		if (value instanceof VTuple) return ((VTuple) value).getType();
		if (value instanceof RecordData) return ((RecordData) value).getType();
		if (value instanceof FunctionDef) return ((FunctionDef) value).getType();
		return AnyType.get();
	}

	/** True when value may be a value of type t (null fits every type). */
	public static boolean validate(Type t, Object value) {
		t = TypeSystemUtils.reveal(t);
		// reveal runs first so the checks see its result; a null or abstract type accepts any
		// value.
		if (value == null || t == null || t.isAbstract()) return true;
		if (t == DateType.get() || t == TimeType.get() || t == TimestampType.get()) return value instanceof Number;
		if (t instanceof ListType) {
			if (!(value instanceof VList)) return false;
			// Each element must fit the element type, so an empty list fits every list type.
			for (Object o : (VList) value) {
				if (!validate(((ListType) t).getElemType(), o)) return false;
			}
			return true;
		}
		if (t instanceof TupleType) {
			Type[] types = ((TupleType) t).getTypes();
			// The member count must match exactly: a 2-member tuple fails a 3-type tuple type.
			if (!(value instanceof VTuple) || ((VTuple) value).getLength() != types.length) return false;
			for (int i = 0; i < types.length; i++) {
				if (!validate(types[i], ((VTuple) value).getMember(i))) return false;
			}
			return true;
		}
		// Function and record types test only the class, not the signature or the fields.
		if (t instanceof FunctionType) return value instanceof FunctionDef;
		if (t instanceof RecordType) return value instanceof RecordData;
		return valueToType(value).isSubTypeOf(t);
	}
}
