package com.qualara.ae.helpers.db.properties;

import java.util.Properties;

import javax.security.auth.Subject;

/**
 * The JDBC settings of one database: driver class, URL and driver properties, with the
 * {parameter} placeholders filled in (the raw ones are kept too).
 */
public interface JDBCConnectionProperties {

	Subject getJavaSubjectforUser();

	String getDatabase();

	String getDriverClassName();

	String getUrl();

	String getProperty(String propertyName);

	Properties getProperties();

	Properties getRawProperties();
}
