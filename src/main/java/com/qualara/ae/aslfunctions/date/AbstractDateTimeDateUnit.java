package com.qualara.ae.aslfunctions.date;

import com.ibm.icu.util.Calendar;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.Polymorphic;
import com.qualara.ae.asl.compiler.types.DateType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.TimeType;
import com.qualara.ae.asl.compiler.types.TimestampType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.aslfunctions.AslFunctionsMessages;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.helpers.DateTimeHelper;
import com.qualara.utilities.i18n.LocMsg;

/**
 * Base of the functions that take one part (day, month, ...) of a Date, Time or Timestamp value,
 * as an Int. A missing value gives a missing result.
 */
public abstract class AbstractDateTimeDateUnit extends FunctionDef implements Polymorphic {

	/** Argument types of the call this variant was built for. */
	protected Type[] argTypes = new Type[0];

	abstract int getDatePart(Calendar calendarInstance);

	@Override
	public FunctionType getType() {
		Type arg = argTypes.length == 1 && (argTypes[0] == DateType.get() || argTypes[0] == TimeType.get())
				? argTypes[0] : TimestampType.get();
		return new FunctionType(arg, IntType.get());
	}

	@Override
	public Object apply(Object value) throws EvaluationException {
		if (value == null) {
			return null;
		}
		if (!(value instanceof Number)) {
			throw new EvaluationException(new LocMsg(AslFunctionsMessages.CANNOT_APPLY_ON, getName(), value));
		}
		// A date counts days, a time or a timestamp seconds, since 1970-01-01 UTC.
		double unit = argTypes.length == 1 && argTypes[0] == DateType.get() ? 86400000d : 1000d;
		Calendar c = DateTimeHelper.getGregorianCalendar();
		c.setTimeInMillis(Math.round(((Number) value).doubleValue() * unit));
		return Long.valueOf(getDatePart(c));
	}

	public abstract AbstractDateTimeDateUnit buildWithArgTypes(Type... argTypes);
}
