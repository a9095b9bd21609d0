/*
 * Listener variant that also takes records and forwards each one, with its id and channel name, to
 * the runner's record listener; LocalExecutionContext chooses it when that listener is set.
 */
package com.qualara.ae.orchestrator.shell.local;

import com.qualara.analyticframework.api.listeners.RecordListener;
import com.qualara.datarecord.Record;

public class LocalExecutionListenerWithRecords extends LocalExecutionListener implements RecordListener{

	public LocalExecutionListenerWithRecords(
			LocalShellRunner shell, LocalExecutionContext ctx) {
		super(shell, ctx);
	}

	public void onRecord(String id, String channelName, Record record) {
		if (shell.recordListener != null) {
			shell.recordListener.onRecord(id, channelName, record);
		}
	}

}
