package com.qualara.ae.client.meta;

/**
 * An execution listener told of each map-reduce job the execution starts and ends.
 */
public interface JobListener {

	void onJobInfo(JobInfo jobInfo);
}
