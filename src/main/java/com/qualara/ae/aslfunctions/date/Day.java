/*
 * Extracts the day of the month, counted from 1, as the date part for the day function.
 */
package com.qualara.ae.aslfunctions.date;

import com.ibm.icu.util.Calendar;
import com.qualara.ae.asl.compiler.types.Type;

public class Day extends AbstractDateTimeDateUnit {
    @Override
    public String getName() {
        return "day";
    }

    @Override
    int getDatePart(Calendar calendarInstance) {
        return calendarInstance.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public Day buildWithArgTypes(Type... argTypes) {
        // The copy keeps the argument types it was built for.
        Day f = new Day();
        f.argTypes = argTypes;
        return f;
    }
}
