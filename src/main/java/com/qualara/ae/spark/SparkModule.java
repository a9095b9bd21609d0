/*
 * Ties the Spark cache into the shared service registry. boot adds a Spark cache provider to the
 * cache service and registers a cached-locations service, and release undoes both and stops the
 * shared Spark context. The context that release stops is the one SparkJobRunner hands out.
 */
package com.qualara.ae.spark;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.cache.CachedLocationsService;
import com.qualara.ae.sharedobjectmodel.services.CacheService;
import com.qualara.ae.spark.caching.CachedLocationsImpl;
import com.qualara.ae.spark.caching.services.CacheServiceImpl;
import com.qualara.ae.spark.caching.services.SparkCacheProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The "sparkmapreduce" module: registers the cache service with the Spark RDD cache provider
 * under "spark" (the key the task-parallel shell looks up) and the cached locations service
 * (record channels per root execution), and stops the Spark context on release.
 */
public class SparkModule implements ReleasableModule {

    @Override
    public void boot() {
        CacheService cacheService = ServiceRegistrar.get().getServiceOrNull(CacheService.class);
        // A cache service that another module registered is reused, and only when none exists does
        // this make and register its own.
        if (cacheService == null) {
            cacheService = new CacheServiceImpl();
            ServiceRegistrar.get().registerService(CacheService.class, cacheService);
        }
        cacheService.registerCacheProvider("spark", new SparkCacheProvider());
        ServiceRegistrar.get().registerServiceIfMissing(CachedLocationsService.class, new CachedLocationsImpl());
    }

    @Override
    public void release() {
        CacheService cacheService = ServiceRegistrar.get().getServiceOrNull(CacheService.class);
        if (cacheService != null) {
            // Unregistering returns the provider, which is cleared here before the Spark context
            // is stopped below.
            CacheService.CacheProvider provider = cacheService.unregisterCacheProvider("spark");
            if (provider != null) {
                provider.clear();
            }
        }
        ServiceRegistrar.get().removeService(CachedLocationsService.class);
        // Stopping resets the shared context, so a later getSparkContext call starts a new one.
        SparkJobRunner.stopSparkContext();
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "sparkmapreduce";
            }

            public String getVendor() {
                return "Qualara";
            }

            public String getVersion() {
                return "1.0.0";
            }

            public String getBuild() {
                return "1";
            }

            public String getCopyright() {
                return "";
            }
        };
    }
}
