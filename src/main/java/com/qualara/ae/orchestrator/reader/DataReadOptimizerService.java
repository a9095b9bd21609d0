/*
 * A registry of read optimisers keyed by the pair of a location class and a name; register, lookup
 * and removal all take that same pair.
 */
package com.qualara.ae.orchestrator.reader;

import com.qualara.ae.sharedobjectmodel.locations.LocInfo;

/**
 * The read optimisers, by location class and name.
 */
public interface DataReadOptimizerService {

    void registerOptimizer(Class<? extends LocInfo> locInfo, String name, DataReadOptimizer optimizer);

    DataReadOptimizer getOptimizer(Class<? extends LocInfo> locInfo, String name);

    DataReadOptimizer removeOptimizer(Class<? extends LocInfo> locInfo, String name);
}
