package com.qualara.ae.helpers.db;

import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.TxScope;
import com.qualara.ae.persistence.data.DataSource;
import com.qualara.ae.security.Consumer;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.HashMap;
import java.util.Map;

/**
 * Data sources registered in the metadata store.
 */
public class DBDSHelpers {

    private DBDSHelpers() {
    }

    /**
     * The attributes of the consumer's data source registered under the file's (user-relative)
     * path, or null when there is none or no metadata store.
     */
    public static Map<String, String> getFileAttributes(final Path relPath, Consumer consumer) {
        StoreProvider sp = ServiceRegistrar.get().getServiceOrNull(StoreProvider.class);
        if (sp == null || relPath == null) {
            return null;
        }
        return sp.createForConsumer(consumer).<Map<String, String>>getTransaction().run(new TxScope<Map<String, String>>() {
            @Override
            public Map<String, String> wrap(Store store) {
                DataSource ds = store.getDataSourceStore().getDataSource(relPath.asString());
                return ds == null ? null : new HashMap<String, String>(ds.getAttributes());
            }
        });
    }

    /**
     * Whether connections of the database type can authenticate with the user's Kerberos token:
     * its JDBC settings have a non-empty "jdbcurl-kerberos".
     */
    public static boolean useKerberos(String databaseType) {
        java.util.Properties props = databaseType == null ? null
                : com.qualara.ae.helpers.db.properties.JDBCConnectionPropertiesFactory.PropertiesMap.get(databaseType.toLowerCase());
        String url = props == null ? null : props.getProperty("jdbcurl-kerberos");
        return url != null && !url.isEmpty();
    }
}
