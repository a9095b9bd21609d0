package com.qualara.ae.sharedobjectmodel.services;

import com.qualara.ae.sharedobjectmodel.locations.LocInfo;

import java.util.Collection;

/**
 * A service that allows providers to cache data entities for a set of {@link LocInfo}s
 */
public interface CacheService {

    /**
     * Registers a cache provider under the given class name
     * @param className name of the class that the cache provider is registered for
     * @param handler the cache provider
     */
    void registerCacheProvider(String className, CacheProvider handler);

    /**
     * Removes from cache management
     * @param className registered cache provider
     * @return the removed cache provider
     */
    CacheProvider unregisterCacheProvider(String className);

    /**
     * Returns the cache provider registered for the given class name
     * @param className name of the class that the cache provider is registered for
     * @return the cache provider
     */
    CacheProvider getCacheProvider(String className);

    /**
     * Each provider is held under a class name in the service. Because hasCache returns a boxed
     * Boolean, callers that unbox it directly rely on the provider never returning null. cacheOf
     * is keyed by the string built from the location infos.
     */
    interface CacheProvider {
        /**
         * Returns whether a cache exists for the given locations
         */
        Boolean hasCache(Collection<? extends LocInfo> loc, String additionalInfo);

        /**
         * @param key the string key built from the location infos
         * @return The object holding the cached data
         */
        CacheData<?> cacheOf(String key);

        /**
         * Remove the cache instance for this sub key
         * @param subKey sub key used to store the cache entity
         */
        void uncache(String subKey);

        /**
         * Remove all remaining cache instances
         */
        void clear();
    }
}
