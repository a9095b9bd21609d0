/*
 * Finds the available databases by scanning the "database" subfolder of the folder named by the
 * config.folder.path system property, and exposes one reader per database name. Both public
 * lookups call ensureLoaded first, so no setup call is needed. ensureLoaded builds the map once,
 * from the per-file result of getName. The map is never rebuilt, so files added later are not seen
 * while the class stays loaded.
 */
package com.qualara.ae.helpers.db.properties.reader;

import com.qualara.ae.helpers.db.properties.DatabasePropertyReader;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.strings.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class DatabasePropertyReaderFactory
{
    /**
     * Null until the first lookup; volatile so that the unsynchronized null check in ensureLoaded
     * sees the complete map another thread published.
     */
    private static volatile Map<String, DatabasePropertyReader> READERS;
    private static Logger log = Logger.getLogger(DatabasePropertyReaderFactory.class);

    private DatabasePropertyReaderFactory()
    {
    }

    public static DatabasePropertyReader getReader(String name)
    {
        ensureLoaded();
        // Returns null when no properties file produced this name.
        return READERS.get(name);
    }

    public static List<DatabasePropertyReader> getReaders()
    {
        ensureLoaded();
        // A copy, so callers can change the list without touching the shared map.
        return new ArrayList<>(READERS.values());
    }

    private static void ensureLoaded()
    {
        if (READERS == null)
        {
            synchronized (DatabasePropertyReaderFactory.class)
            {
                // Checked again inside the lock so that two threads passing the first check
                // together build the map only once.
                if (READERS == null)
                {
                    // Filled locally and published once complete, so other threads never see a partial map
                    Map<String, DatabasePropertyReader> readers = new HashMap<>();
                    String configFolderPath = System.getProperty("config.folder.path");
                    File databaseFolder = new File(configFolderPath, "database");
                    // listFiles returns null when the folder is missing or is not a directory,
                    // which leaves the map empty.
                    File[] files = databaseFolder.listFiles();

                    if (files != null)
                    {
                        Tuple2<String, Boolean> value;
                        for (File file : files)
                        {
                            value = getName(file);
                            // A file that fails to parse or whose driver class is absent gives a
                            // null name and is skipped. Two files with the same name keep
                            // whichever came later in the listing.
                            if (!StringUtils.isEmpty(value._1()))
                            {
                                readers.put(value._1(), new DatabasePropertyReaderSupport(value._1(), value._2()));
                            }
                        }
                    }
                    READERS = readers;
                }
            }
        }
    }

    private static Tuple2<String, Boolean> getName(File file)
    {
        String name = null;
        boolean isSupportSSO = false;
        InputStream inputStream = null;
        try
        {
            Properties properties = new Properties();
            inputStream = new FileInputStream(file);
            properties.load(inputStream);
            String clazz = (String) properties.get("jdbcclass");
            String value = (String) properties.get("jdbcurl");
            String ssoValue = (String) properties.get("jdbcurl-kerberos");
            isSupportSSO = ssoValue != null && !ssoValue.equals("");
            // The name is the second colon-separated field of the URL, e.g. jdbc:oracle:thin:@db
            // gives oracle.
            String[] values = value.split(":");
            if (values != null && values.length > 1)
            {
                try
                {
                    Class.forName(clazz);
                    name = values[1];
                }
                catch (ClassNotFoundException e)
                {
                    // JDBC driver not on the classpath; the database is skipped
                }
            }
        }
        catch (Exception e)
        {
            // A missing jdbcurl or jdbcclass ends up here through a runtime exception, leaving the
            // name null.
            if (log.isEnabledFor(Level.WARN))
                log.warn("Exception loading database properties file: " + file, e);
        }
        finally
        {
            IOUtils.close(inputStream);
        }

        // The SSO flag is worked out separately from the name, so it can be true for a file the
        // factory then skips.
        return new Tuple2<>(name, isSupportSSO);
    }

}
