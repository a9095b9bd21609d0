/*
 * Maps data-source type strings to read providers; registering a type again replaces the earlier
 * provider, and an unknown type gives null.
 */
package com.qualara.ae.orchestrator.reader.impl;

import com.qualara.ae.orchestrator.reader.DataReadProvider;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;

import java.util.HashMap;
import java.util.Map;

public class DataReadProviderServiceImpl implements DataReadProviderService
{
    private Map<String, DataReadProvider> providers = new HashMap<String, DataReadProvider>();

    {
        // This runs on each construction, so every instance starts with the file provider under
        // "file".
        registerProvider(new FileDataReadProvider(), "file");
    }

    public void registerProvider(DataReadProvider provider, String dataSourceType)
    {
        providers.put(dataSourceType, provider);
    }

    public DataReadProvider getProvider(String dataSourceType)
    {
        return providers.get(dataSourceType);
    }

    public DataReadProvider removeProvider(String dataSourceType)
    {
        return providers.remove(dataSourceType);
    }
}
