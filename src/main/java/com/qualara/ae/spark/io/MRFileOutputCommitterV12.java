/*
 * FileOutputCommitter that, in setupJob, creates the job attempt directory unless the
 * "is.embedded.as" setting is true, then logs its owner against the user from "hadoop.job.ugi". It
 * always finishes by calling the superclass setup. cleanupJob only logs, so _temporary folders
 * survive the job, and commitJob delegates fully to the superclass.
 */
package com.qualara.ae.spark.io;

import com.qualara.utilities.config.Config;

import java.io.IOException;

import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.JobContext;
import org.apache.hadoop.mapreduce.lib.output.FileOutputCommitter;
import org.apache.hadoop.util.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MRFileOutputCommitterV12 extends FileOutputCommitter {
	private static Logger log = LogManager
			.getLogger(MRFileOutputCommitterV12.class);
	/**
	 * Overwritten on every getUser call; it holds the latest split of "hadoop.job.ugi".
	 */
	private String[] ugi = null;

    public MRFileOutputCommitterV12(Path outputPath, JobContext context)
			throws IOException {
		super(outputPath, context);
	}

	
	public MRFileOutputCommitterV12(Path outputPath, TaskAttemptContext context)
			throws IOException {
		super(outputPath, context);
	}

   	@Override
	public void commitJob(final JobContext context) throws IOException {
			Path jobAttemptPath = getJobAttemptPath(context);
			super.commitJob(context);
	}

	
	@Override
	public void setupJob(final JobContext context) throws IOException {
		// A missing setting comes back as null and is treated as false, so the directory is
		// created by default.
		Boolean isEAS=Config.getBoolean("is.embedded.as");
		if(isEAS==null)
		{
			isEAS=false;
		}
		if (log.isEnabled(Level.INFO)) log.info("is.embedded.as: "+isEAS);
					
		// In embedded mode the warning about a null output path is also logged, even when a path
		// is set.
		if (hasOutputPath()&&!isEAS) {
			Path jobAttemptPath = getJobAttemptPath(context);
			FileSystem fs = jobAttemptPath.getFileSystem(context.getConfiguration());
			
			String path = jobAttemptPath.toUri().getPath();
			if (log.isEnabled(Level.INFO)) log.info("setupJob jobAttemptPath: "+path);
			
			// A failed mkdirs is only logged. If the directory really is absent, the getFileStatus
			// call that follows throws.
			if (!fs.mkdirs(jobAttemptPath)) {
				if (log.isEnabled(Level.ERROR)) log.error("Mkdirs failed to create " + jobAttemptPath);
			}

            FileStatus status = fs.getFileStatus(jobAttemptPath);
            String owner =status.getOwner();
            if (log.isEnabled(Level.INFO)) log.info("File owner: "+owner);
                String user = getUser();
            // The owner and user are compared case-insensitively, and a mismatch is only logged at
            // debug level; ownership is not changed.
            if((owner!=null)&&(user!=null)&&!owner.equalsIgnoreCase(getUser()))
            {
            	if (log.isEnabled(Level.DEBUG)) log.debug("Change path: "+path+" Owner: "+status.getOwner() + ":" + status.getGroup());
            }			

		} else {
		    if (log.isEnabled(Level.WARN)) log.warn("Output Path is null in setupJob()");
		}

		super.setupJob(context);
	}

	
	public void cleanupJob(JobContext context) throws IOException {
		if (log.isEnabled(Level.INFO)) log.info("MRFileOutputCommitterV12 cleanupJob job do nothing,Do not delete _temporary folders");
	}
	
	
	/**
	 * Splits "hadoop.job.ugi" on commas and needs exactly two parts: "user1,grp" yields "user1",
	 * while an empty value, "user1" alone or three parts yield null.
	 */
	private String getUser() {
		ugi= StringUtils.getStrings(Config.getString("hadoop.job.ugi"));
		if (log.isEnabled(Level.INFO)) log.info("MRFileOutputCommitterV12 ugi =" + ugi);

		if((ugi==null)||(ugi.length!=2)){
			if (log.isEnabled(Level.INFO)) log.info("ugi is null");
			return null;
			}
		if (log.isEnabled(Level.DEBUG)) log.debug("users name: "+ugi[0]);
		String ticket=ugi[1];
		return ugi[0];

		}
}
