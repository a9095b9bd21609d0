package com.qualara.ae.aslfunctionsprovider.dataread;

import com.qualara.ae.helpers.db.properties.JDBCConnectionProperties;
import com.qualara.ae.helpers.db.properties.JDBCConnectionPropertiesFactory;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Data source settings handed to the components that read or write a database.
 */
public final class DataReadConfigurationHelper {

    private static final Logger log = LogManager.getLogger(DataReadConfigurationHelper.class);

    private DataReadConfigurationHelper() {
    }

    /**
     * Adds the JDBC configuration of the data source's database type (driver class, URL with its
     * {db.*} placeholders, ...) as "dbconfig.*" entries, so the component needs no configuration
     * folder of its own. A map that already names its driver, or a type without configuration,
     * stays as it is.
     */
    public static void injectJDBCConfiguration(Map<String, String> dsAttributes) {
        if (dsAttributes.containsKey("dbconfig.jdbcclass") || !dsAttributes.containsKey("db.databasetype")) {
            return;
        }
        try {
            JDBCConnectionProperties props = JDBCConnectionPropertiesFactory.getJDBCConnectionProperties(dsAttributes);
            for (String name : props.getRawProperties().stringPropertyNames()) {
                dsAttributes.put("dbconfig." + name, props.getRawProperties().getProperty(name));
            }
        } catch (Exception e) {
            log.warn("No JDBC configuration for database type {}: {}", dsAttributes.get("db.databasetype"), e.getMessage());
        }
    }
}
