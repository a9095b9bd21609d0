package com.qualara.ae.componentframework;

/**
 * What a component execution reports back to its host. The native layer calls these methods.
 */
public interface NotificationCallback {

	void interactiveNotify(String msg);

	void notifyProgress(ComponentFrameworkEvent event);

	/** An output container written to a file. */
	void notifyContainer(String containerId, String containerPath);

	/** An output container delivered as bytes. */
	void notifyContainer(String containerId, byte[] streamBuffer);

	/** Asks the host to run a distributed plan; returns its exit status. */
	int invokeJob(ExecDistributedPlanSetting execDistributedPlanSetting);

	void notifyDataModel(String outputDataModel);

	int getProgress();
}
