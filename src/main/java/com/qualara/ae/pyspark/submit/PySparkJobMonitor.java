/*
 * Reports a rough, random progress fraction to an ExecutionTracker as Spark jobs end. Each job end
 * adds a random step, and progress rises until a step would reach 1, which is then dropped.
 */
package com.qualara.ae.pyspark.submit;

import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionTracker;

import java.util.Random;

import org.apache.log4j.Logger;
import org.apache.spark.JavaSparkListener;
import org.apache.spark.scheduler.SparkListenerJobEnd;
import org.apache.spark.scheduler.SparkListenerJobStart;

public class PySparkJobMonitor extends JavaSparkListener implements
		ExecutionProgress {

	private final ExecutionTracker tracker;
	private int splitNum;
	private float progress = 0f;
	private Random random = new Random();
	private final static Logger log = Logger.getLogger(PySparkJobMonitor.class);

	/**
	 * 
	 * @param tracker
	 * @param splitnum
	 *            the number that divide 4 parts
	 */
	public PySparkJobMonitor(ExecutionTracker tracker, int splitnum) {
		this.tracker = tracker;
		// A non-positive splitnum gives 4; otherwise it is multiplied by 4, so 3 becomes 12.
		this.splitNum = splitnum <= 0 ? 4 : splitnum * 4;
	}

	@Override
	public void onJobStart(SparkListenerJobStart jobStart) {
		super.onJobStart(jobStart);
	}

	@Override
	public void onJobEnd(SparkListenerJobEnd jobEnd) {
		super.onJobEnd(jobEnd);
		float next = this.progress;
		float sample = random.nextFloat();
		// sample lies in [0,1) and is cubed, so each step is below 1/splitNum; for example sample
		// 0.5 with splitNum 4 adds 0.125/4 = 0.03125.
		next = (float) (next + Math.pow(sample, 3) / splitNum);
		// A step that would reach 1 is discarded without notifying, so the reported percent stays
		// below 1.
		if (next < 1f) {
			this.progress = next;
			tracker.notifyProgress(this);
		}
	}

	@Override
	public float getPercent() {
		return this.progress;
	}

}
