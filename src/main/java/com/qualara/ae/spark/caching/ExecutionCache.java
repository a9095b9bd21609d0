package com.qualara.ae.spark.caching;

import java.util.HashMap;
import java.util.Map;

/**
 * The class is responsible for storing list of RDDCache.
 */
public class ExecutionCache {
    /**
     * Plain HashMap, not synchronized.
     */
    private Map<String, RDDCache> cache;

    /**
     * Constructor.
     */
    public ExecutionCache() {
        cache = new HashMap<String, RDDCache>();
    }

    /**
     * Returns current RDDCache.
     *
     * @param executionId - identifies which RDDCache to return.
     * @return RDDCache - current found RDDCache or new RDDCache in case not fount in the stored list.
     */
    public RDDCache cacheOf(String executionId) {
        // Never returns null. On a miss an empty RDDCache is created and stored, so a lookup also
        // registers the id.
        RDDCache rddCache = cache.get(executionId);
        if (rddCache == null) {
            rddCache = new RDDCache();
            cache.put(executionId, rddCache);
        }
        return rddCache;
    }

    /**
     * Closes the RDDCache.
     *
     * @param executionId - identifies which RDDCache to close.
     */
    public void uncache(String executionId) {
        RDDCache rddCache = cache.get(executionId);
        if (rddCache != null) {
            // Close before removing. Unknown ids are ignored.
            rddCache.close();
            cache.remove(executionId);
        }
    }

    /**
     * Clears the the list of RDDCache.
     */
    public void clear() {
        // Closing an RDDCache only drops the references it holds.
        for (RDDCache cachedItem : cache.values()) {
            cachedItem.close();
        }
        cache.clear();
    }
}
