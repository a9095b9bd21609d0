/*
 * Wraps raw condition text in parentheses, so "a = 1 OR b = 2" stays grouped when joined with AND
 * to other conditions.
 */
package com.qualara.ae.sql.condition;

import com.qualara.ae.sql.context.SqlRender;
import com.qualara.ae.sql.context.SqlRenderContext;

/**
 * A condition given as SQL text.
 */
public class StringCondition implements SqlRender {

    private final String condition;

    public StringCondition(String condition) {
        this.condition = condition;
    }

    @Override
    public void toSql(SqlRenderContext out) {
        out.append("(").append(condition).append(")");
    }
}
