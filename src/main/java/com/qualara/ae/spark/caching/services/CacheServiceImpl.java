/*
 * Registry of cache providers keyed by provider id. Registering an id already present replaces its
 * provider, unregister returns the removed provider, and both unregister and lookup yield null for
 * an unknown id.
 */
package com.qualara.ae.spark.caching.services;

import com.qualara.ae.sharedobjectmodel.services.CacheService;

import java.util.HashMap;
import java.util.Map;

/**
 * Used for registering and unregistering the CacheProviders. 
 */
public class CacheServiceImpl implements CacheService{
    private Map<String, CacheProvider> services = new HashMap<String, CacheProvider>();
    

    @Override
    public void registerCacheProvider(String providerId, CacheProvider cacheProvider) {
        services.put(providerId, cacheProvider);
    }

    @Override
    public CacheProvider unregisterCacheProvider(String providerId) {
        return services.remove(providerId);
    }

    @Override
    public CacheProvider getCacheProvider(String provider) {
        return services.get(provider);
    }
    
}
