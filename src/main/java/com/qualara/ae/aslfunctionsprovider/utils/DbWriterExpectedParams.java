package com.qualara.ae.aslfunctionsprovider.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The settings a database writer takes from a data source's attributes: the connection (or the
 * JDBC driver and URL of one's own), the table and how it is filled.
 */
public final class DbWriterExpectedParams {

    public static final Set<String> expectedParamsSet = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "db.databasetype", "db.servername", "db.serverport", "db.databasename", "db.username", "db.password",
            "dbconfig.jdbcclass", "dbconfig.jdbcurl",
            "db.tablename", "db.stringsize", "db.primarykeys", "db.batchsize")));

    private DbWriterExpectedParams() {
    }
}
