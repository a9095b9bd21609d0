/*
 * Wraps an optional ExecutionMonitor, forwarding each callback to it when one is present, and ties
 * an execution's lifetime to its consumer's concurrent-job count in ConsumerQuotaInfoStore. onInit
 * records the execution id, onStart checks the consumer's quota and registers the job, and
 * onSuccess, onError or onCancel remove it again. onInit must run before onStart, because addJob
 * ignores a null id and the job would not be counted.
 */
package com.qualara.ae.client.local.quota.consumer;

import com.qualara.ae.client.exception.ConsumerApiException;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionMonitor;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.security.User;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.control.ResumeWritable;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

public class QuotaAwareMonitorProxy implements ExecutionMonitor {

	/**
	 * Set in onInit and used as the key for adding and removing this job in the quota store.
	 */
	private String executionId = null;
	private User user = null;

	//note: this is a mediator class and not a full ExecutionMonitor class, so
	//there is a possibility that there will be no real ExecutionMonitor instance.
	private ExecutionMonitor monitor;

	/**
	 * Volatile so a second onStart, possibly on another thread, sees that the quota check already
	 * ran and skips it.
	 */
	private volatile boolean executionStarted = false;

	public QuotaAwareMonitorProxy(ExecutionMonitor monitor, User user) {
		this.monitor = monitor;
		this.user = user;
	}

    @Override
	public void onInit(ExecutionInfo executionInfo) {

    	if (monitor != null) {
    		monitor.onInit(executionInfo);
    	}
    	// keep on execution id
    	this.executionId = executionInfo.getExecutionId();

	}

	@Override
	public void onSuccess(ExecutionResults results) {
		if (monitor != null) {
    		monitor.onSuccess(results);
    	}
		// deleteJob ignores ids it does not hold, so repeated termination callbacks are harmless.
		if (this.executionId != null) {
			ConsumerQuotaInfoStore.getInstance().deleteJob(user.getConsumer(), this.executionId);
		}
	}

	@Override
	public void onError(LocException cause) {

		if (monitor != null) {
    		monitor.onError(cause);
    	}

		if (this.executionId != null) {
			ConsumerQuotaInfoStore.getInstance().deleteJob(user.getConsumer(), this.executionId);
		}
	}

	@Override
	public void onProgress(ExecutionProgress progress) {
		if (monitor != null) {
    		monitor.onProgress(progress);
    	}
	}

	@Override
	public void onDataModel(DataModel dataModel) {
		if (monitor != null) {
    		monitor.onDataModel(dataModel);
    	}
	}

	@Override
	public void onMessage(LocMsg message) {
		if (monitor != null) {
    		monitor.onMessage(message);
    	}

	}

	@Override
	public void onCancel() {
		if (monitor != null) {
    		monitor.onCancel();
    	}

		if (this.executionId != null) {
			ConsumerQuotaInfoStore.getInstance().deleteJob(user.getConsumer(), this.executionId);
		}


	}

	@Override
	public void onResumeState(String name, ResumeWritable resumable) {
		if (monitor != null) {
    		monitor.onResumeState(name, resumable);
    	}

	}

	@Override
	public void onStart() {
		if (monitor != null) {
    		monitor.onStart();
    	}

		//add to the quota info store, so we'll be able to use it
		if (!executionStarted) {
			// The flag is set before the check, so after a quota rejection a later onStart neither
			// re-checks nor adds the job.
			this.executionStarted = true;
			// Locking the store singleton makes the count check and addJob one step, so two starts
			// cannot both pass at the limit.
			synchronized (ConsumerQuotaInfoStore.getInstance()) {
				Tuple2<Integer, Long> quotaTpl = ConsumerQuotaInfoStore.getConsumerMaxParallelExecutionQuotas(user);
				// With a quota of 3 and 3 jobs counted, 3 >= 3 rejects the start; a missing or
				// zero quota leaves the tuple values null or the limit off.
				boolean isCMPExecExceeded = (quotaTpl._2() != null)
						&& (quotaTpl._1() != null)
						&& (quotaTpl._2() > 0)
						&& (quotaTpl._1() >= quotaTpl._2());

				if (isCMPExecExceeded) {
					throw new ConsumerApiException(ApplicationCode.CONSUMER_CONCURRENT_JOBS_QUOTA_EXCEEDED);
				}

				ConsumerQuotaInfoStore.getInstance().addJob(user.getConsumer(), this.executionId);
			}
		}

	}

	@Override
	public void onRelease() {
		if (monitor != null) {
			monitor.onRelease();
		}
	}
}
