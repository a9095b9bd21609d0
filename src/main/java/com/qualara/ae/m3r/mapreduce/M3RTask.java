package com.qualara.ae.m3r.mapreduce;

import com.qualara.ae.security.User;
import com.qualara.mapreduce.job.JobProperties;

/**
 * Base of the M3R map and reduce tasks: what they need to run one AE task of a job.
 */
public abstract class M3RTask {

	protected final Settings settings;

	protected M3RTask(Settings settings) {
		this.settings = settings;
	}

	/**
	 * The user the task runs as, the job properties, the AE task with its id, and the job id.
	 */
	public static class Settings {
		final User user;
		final JobProperties props;
		final M3RJob.TaskView task;
		final int jobId;

		public Settings(User user, JobProperties props, M3RJob.TaskView task, int jobId) {
			this.user = user;
			this.props = props;
			this.task = task;
			this.jobId = jobId;
		}
	}
}
