/*
 * Renders a date as a TIMESTAMP literal in UTC with second precision, dropping milliseconds. A new
 * formatter is made on each call, so no formatter state is shared between calls.
 */
package com.qualara.ae.sql.expr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A timestamp literal (UTC), e.g. TIMESTAMP '2020-01-31 12:00:00'.
 */
public class DateTimeExpr extends Expr {

    private final Date value;

    public DateTimeExpr(Date value) {
        this.value = value;
    }

    @Override
    public String getExpr() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "TIMESTAMP '" + format.format(value) + "'";
    }
}
