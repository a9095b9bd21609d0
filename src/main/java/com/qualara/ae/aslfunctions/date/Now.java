/*
 * Returns the current moment as a timestamp, taking no meaningful argument.
 */
package com.qualara.ae.aslfunctions.date;

import com.ibm.icu.util.Calendar;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.NothingType;
import com.qualara.ae.asl.compiler.types.TimestampType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.helpers.DateTimeHelper;

public class Now extends FunctionDef {

    public FunctionType getType() {
        // NothingType as input means the argument passed to apply is ignored.
        return new FunctionType(NothingType.get(), TimestampType.get());
    }

    public String getName() {
        return "now";
    }

    @Override
    public Object apply(Object value) throws EvaluationException {
        // The epoch millisecond count does not depend on the calendar's time zone; the helper
        // turns it into the timestamp value.
        Calendar c = Calendar.getInstance();
        return DateTimeHelper.getInstance().convertToCFTimeTimestamp(c.getTimeInMillis());
    }
}
