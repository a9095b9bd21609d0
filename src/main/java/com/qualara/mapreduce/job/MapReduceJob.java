package com.qualara.mapreduce.job;

import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;

import java.util.Collection;

/**
 * A map-reduce job.
 */
public interface MapReduceJob {

    String getName();

    User getUser();

    JobProperties getProperties();

    Collection<LocInfo> getInputLocations();
}
