/*
 * An SQL renderable that also reports its name.
 */
package com.qualara.ae.sql.api;

import com.qualara.ae.sql.context.SqlRender;

public interface NamedSqlRender extends SqlRender {

    String getName();
}
