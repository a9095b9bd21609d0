/*
 * Keeps one CacheLocator per execution id in a concurrent map, and the nested locator maps
 * location keys to record channels. A locator is registered here under its execution id, channels
 * are added to it by location and looked up with recordChannel. Its close() empties it and asks
 * whichever CachedLocationsService the ServiceRegistrar holds to drop that execution id.
 */
package com.qualara.ae.spark.caching;

import com.qualara.ae.orchestrator.cache.CachedLocationsService;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CachedLocationsImpl implements CachedLocationsService {
    private Map<String,CacheLocator> map=new ConcurrentHashMap<>();
    
    @Override
    public void registerCacheLocator(CacheLocator locator) {
        // A second locator with the same execution id replaces the first, and a null id throws,
        // since ConcurrentHashMap refuses null keys.
        map.put(locator.getExecutionId(), locator);
    }

    @Override
    public CacheLocator getCacheLocator(String executionId) {
        return map.get(executionId);
    }
    
    @Override
    public void releaseLocator(String executionId){
        map.remove(executionId);
    }
        
    public static class CacheLocatorImpl implements CacheLocator {    
        private Map<String,RecordChannel> map = new ConcurrentHashMap<>();    
        private String executionId;
        
        public CacheLocatorImpl(String executionId){
            this.executionId=executionId;
        }
        
        @Override
        public void registerLocation(Collection<? extends LocInfo> locations, RecordChannel channel) {
            map.put(RDDCache.makeKey(locations), channel);
        }
        
        public RecordChannel recordChannel(Collection<? extends LocInfo> locations){
            String key=RDDCache.makeKey(locations, null, false);
            RecordChannel r = map.get(key);
            // When nothing is stored under the key built with false, the key built with true is
            // tried; the result is null when neither matches.
            if (r == null) {
                key = RDDCache.makeKey(locations, null, true);
                r = map.get(key);
            }
            return r; 
        }
        
        @Override
        public void close(){
            map.clear();
            CachedLocationsService serv=ServiceRegistrar.get().getServiceOrNull(CachedLocationsService.class);
            // With no service registered there is nothing to remove this locator from, so only the
            // local map is cleared.
            if (serv != null) {
                serv.releaseLocator(executionId);
            }
        }

        @Override
        public String getExecutionId() {
            return executionId;
        }
    }
}
