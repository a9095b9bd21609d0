/*
 * Exposes one process-wide ExecutionCache as a cache provider, so every instance reads and clears
 * the same per-execution RDD caches. hasCache reports whether any file input, including those
 * nested in composites, has an RDD cached.
 */
package com.qualara.ae.spark.caching.services;

import com.qualara.ae.sharedobjectmodel.locations.CompositeLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.services.CacheData;
import com.qualara.ae.sharedobjectmodel.services.CacheService;
import com.qualara.ae.spark.caching.ExecutionCache;
import com.qualara.ae.spark.caching.RDDCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SparkCacheProvider implements CacheService.CacheProvider {
    private static ExecutionCache cache;

    static {
        cache = new ExecutionCache();
    }

    @Override
    public void clear() {
        cache.clear();
    }

    @Override
    public CacheData cacheOf(String id) {
        return cache.cacheOf(id);
    }

    public void uncache(String id) {
        cache.uncache(id);
    }

    public Boolean hasCache(Collection<? extends LocInfo> inputs, String executionId) {
        // cacheOf creates and keeps an empty RDDCache when the execution id is unknown, so this
        // check has that side effect.
        RDDCache rddCache = cache.cacheOf(executionId);
        Boolean result = false;
        // Other LocInfo kinds are ignored, and the loop does not stop at the first hit. For
        // example, [fileA cached, composite{fileB}] gives true, and empty inputs give false.
        for (LocInfo lf : inputs) {
            if (lf instanceof FileLocInfo) {
                List<LocInfo> locations = new ArrayList<>();
                locations.add(lf);
                if (rddCache.get(locations) != null) {
                    result = true;
                }
            } else if (lf instanceof CompositeLocInfo) {
                Collection<LocInfo> subInputs = ((CompositeLocInfo) lf).getLocations();
                if (hasCache(subInputs, executionId)) {
                    result = true;
                }
            }
        }
        return result;
    }
}
