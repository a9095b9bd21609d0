/*
 * A registry of read providers keyed by a data-source type string, used for register, lookup and
 * removal.
 */
package com.qualara.ae.orchestrator.reader;

/**
 * The read providers, by data-source type.
 */
public interface DataReadProviderService {

    void registerProvider(DataReadProvider provider, String dataSourceType);

    DataReadProvider getProvider(String dataSourceType);

    DataReadProvider removeProvider(String dataSourceType);
}
