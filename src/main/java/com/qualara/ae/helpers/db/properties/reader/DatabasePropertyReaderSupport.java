/*
 * Holds a database's name and SSO flag as the reader the factory creates for each database it
 * finds.
 */
package com.qualara.ae.helpers.db.properties.reader;

import com.qualara.ae.helpers.db.properties.DatabasePropertyReader;

import java.util.HashMap;
import java.util.Map;

class DatabasePropertyReaderSupport
        implements DatabasePropertyReader
{
    private String name = null;

    private boolean supportSSO = false;

    /**
     * Leaves supportSSO false.
     */
    DatabasePropertyReaderSupport(String name)
    {

        this.name = name;
    }

    public DatabasePropertyReaderSupport(String name, boolean supportSSO)
    {

        this.name = name;
        this.supportSSO = supportSSO;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public boolean getSupportSSO()
    {
        return supportSSO;
    }

    @Override
    public boolean isConfigured()
    {
        // True whatever the name.
        return true;
    }

    @Override
    public Map<String, String> getProperties()
    {
        // A new empty map on each call, so changes a caller makes are not shared.
        return new HashMap<>();
    }
}
