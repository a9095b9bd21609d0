package com.qualara.ae.client.meta;

/**
 * A map-reduce job of an execution: its id, tracking url, and start and end times (0 when not yet).
 */
public class JobInfo {
	private long startTime;
	private long endTime;
	private String jobId;
	private String jobUrl;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobUrl() {
		return jobUrl;
	}

	public void setJobUrl(String jobUrl) {
		this.jobUrl = jobUrl;
	}

	@Override
	public String toString() {
		return "JobInfo [" + jobId + ", " + jobUrl + ", " + startTime + "-" + endTime + "]";
	}
}
