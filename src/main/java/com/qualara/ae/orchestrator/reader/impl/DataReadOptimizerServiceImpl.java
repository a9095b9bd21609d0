/*
 * Keeps a registry of read optimizers keyed by a location-info class together with a name.
 * Register, lookup and removal all build the same string key, so an optimizer is found only with
 * the exact class and name it was registered under, and an unknown pair gives null.
 */
package com.qualara.ae.orchestrator.reader.impl;

import com.qualara.ae.orchestrator.reader.DataReadOptimizer;
import com.qualara.ae.orchestrator.reader.DataReadOptimizerService;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;

import java.util.HashMap;
import java.util.Map;

public class DataReadOptimizerServiceImpl implements DataReadOptimizerService
{
    private Map<String, DataReadOptimizer> optimizers = new HashMap<String, DataReadOptimizer>();

    public void registerOptimizer(
        Class<? extends LocInfo> locInfo, String name, DataReadOptimizer optimizer)
    {
        optimizers.put(getKey(locInfo, name), optimizer);
    }

    public DataReadOptimizer getOptimizer(Class<? extends LocInfo> locInfo, String name)
    {
        return optimizers.get(getKey(locInfo, name));
    }

    private String getKey(Class<? extends LocInfo> locInfo, String name)
    {
        return locInfo.getName() + "@" + name;
    }

    public DataReadOptimizer removeOptimizer(Class<? extends LocInfo> locInfo, String name)
    {
        return optimizers.remove(getKey(locInfo, name));
    }
}
