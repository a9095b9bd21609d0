package com.qualara.ae.orchestrator.cache;

import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.pull.RecordChannel;

import java.io.Closeable;
import java.util.Collection;

/**
 * The record channels computed for input locations, kept per root execution so later parts of
 * the execution (a task-parallel job's shared data source) read them instead of the locations.
 */
public interface CachedLocationsService {

    void registerCacheLocator(CacheLocator locator);

    /** The locator of the execution, or null. */
    CacheLocator getCacheLocator(String executionId);

    void releaseLocator(String executionId);

    /** The channels of one execution by their locations; closing it releases it from the service. */
    interface CacheLocator extends Closeable {

        void registerLocation(Collection<? extends LocInfo> locations, RecordChannel channel);

        /** The channel registered for the locations (or their parent folders), or null. */
        RecordChannel recordChannel(Collection<? extends LocInfo> locations);

        String getExecutionId();

        @Override
        void close();
    }
}
