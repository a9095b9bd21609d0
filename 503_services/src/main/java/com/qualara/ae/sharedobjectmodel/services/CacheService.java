package com.qualara.ae.sharedobjectmodel.services;

import com.qualara.ae.sharedobjectmodel.locations.LocInfo;

import java.util.Collection;

/**
 * Registry of cache providers by string key. The same key must be used to register, look up and
 * unregister a provider, so callers have to agree on key values.
 */
public interface CacheService {
    /**
     * Registers a cache provider under the specified key, so that it can be retrieved
     * with {@link #getCacheProvider(String)}.
     *
     * @param key the cache provider key
     * @param cache the cache provider to register
     */
    public void registerCacheProvider(String key, CacheProvider cache);

    /**
     * Unregisters the cache provider with the specified key.
     *
     * @param key the cache provider key
     * @return the removed cache provider
     */
    public CacheProvider unregisterCacheProvider(String key);

    /**
     * Retrieves a cache provider from the registry if one exists.
     *
     * @param key the cache provider key
     * @return the registered cache provider
     */
    public CacheProvider getCacheProvider(String key);

    /**
     * Holds CacheData per string key; uncache drops one key, clear drops all. hasCache returns a
     * boxed Boolean, so unboxing a null result throws NullPointerException.
     */
    public interface CacheProvider {

        /**
         * Removes all cached values.
         */
        public void clear();

        /**
         * Retrieves the cached values for key.
         *
         * @param key the key of interest
         * @return  the cached values for {@code key}
         */
        public CacheData cacheOf(String key);

        /**
         * removes the item with the specified key from the cache, if it exists there.
         * @param key the key of interest
         */
        public void uncache(String key);

        /**
         * Tells whether a cache exists for the given files and key.
         */
        public Boolean hasCache(Collection<? extends LocInfo> files, String key);
    }

}
