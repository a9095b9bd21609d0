package com.qualara.mapreduce.job;

import com.qualara.mapreduce.exceptions.JobException;
import com.qualara.utilities.classloading.ClassLoadingUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Saves a runner (its class, then its own state) and makes it again from what was saved. */
public class JobRunnerIO {

	public static void write(JobRunner runner, DataOutput out) {
		try {
			out.writeUTF(runner.getClass().getName());
		} catch (IOException e) {
			throw new JobException(e);
		}
		runner.write(out);
	}

	public static JobRunner read(DataInput in) {
		try {
			JobRunner runner = ClassLoadingUtils.makeInstance(JobRunner.class, in.readUTF());
			runner.read(in);
			return runner;
		} catch (IOException e) {
			throw new JobException(e);
		}
	}
}
