package com.qualara.ae.asl.compiler.trace;

import com.qualara.json.JsonWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * What was recorded while a part of an execution plan ran: the jobs it ran.
 */
public class RuntimeInfo {

	private final List<JobInfo> jobs = new ArrayList<JobInfo>();

	public void addJobInfo(JobInfo job) {
		jobs.add(job);
	}

	public List<JobInfo> getJobs() {
		return jobs;
	}

	/** True once something was recorded. */
	public boolean isInitialized() {
		return !jobs.isEmpty();
	}

	public void dump(JsonWriter writer) {
		if (!jobs.isEmpty()) {
			writer.field("jobs").openArray();
			for (JobInfo job : jobs) {
				writer.openObject();
				writer.field("stats", String.valueOf(job.getStats()));
				writer.closeObject();
			}
			writer.closeArray();
		}
	}

	/** The statistics of one job. */
	public static class JobInfo {
		private final Object stats;

		public JobInfo(Object stats) {
			this.stats = stats;
		}

		public Object getStats() {
			return stats;
		}
	}
}
