/*
 * Keeps database description builders in a concurrent map keyed by data-source kind, so they can
 * be registered and looked up from different threads.
 */
package com.qualara.ae.orchestrator.engine.impl;

import com.qualara.ae.sharedobjectmodel.services.DatabaseMetaService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The database description builders, by data-source kind.
 */
public class DatabaseMetaServiceImpl implements DatabaseMetaService {

    private final Map<String, MetaBuilder> builders = new ConcurrentHashMap<String, MetaBuilder>();

    @Override
    public void registerMetaBuilder(String id, MetaBuilder builder) {
        // A second registration under the same id replaces the first.
        builders.put(id, builder);
    }

    @Override
    public MetaBuilder unregisterMetaBuilder(String id) {
        return builders.remove(id);
    }

    @Override
    public MetaBuilder getMetaBuilder(String id) {
        // A null id gives null without reaching the map, which rejects null keys.
        return id == null ? null : builders.get(id);
    }
}
