/*
 * Anything that can report the alias it is known by.
 */
package com.qualara.ae.sql.api;

public interface AliasProvider {

    String getAlias();
}
