/*
 * Passes every callback method straight through to a required real NotificationCallback, while
 * keeping the latest interactive message and progress event so callers can poll them later.
 * NativeComponentFrameworkWrapper creates one in initialize and reads the stored progress event in
 * getStatus.
 */
package com.qualara.ae.componentframework.wrapper.impl;

import com.qualara.ae.componentframework.ComponentFrameworkEvent;
import com.qualara.ae.componentframework.ExecDistributedPlanSetting;
import com.qualara.ae.componentframework.NotificationCallback;

import java.security.InvalidParameterException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 
 * Callback Proxy object. Forwards every notification to the real callback and
 * remembers the last interactive and progress notifications.
 * 
 */
public class NotificationCallbackProxy implements NotificationCallback {
	
	private static Logger log = Logger.getLogger(NotificationCallbackProxy.class);
	
    protected NotificationCallback realCallback = null;
    String lastInteractiveNotif = null;
	/**
	 * Stays null until the first notifyProgress call, so polling before any progress returns null.
	 */
	ComponentFrameworkEvent lastProgressNotification = null;
	
	/**
	 * Rejecting null here lets every forwarding method call realCallback without a null check.
	 */
	public NotificationCallbackProxy(NotificationCallback realCallback)
	{
		if(realCallback!=null)
			this.realCallback = realCallback;
		else
			throw new InvalidParameterException("Invalid notification callback!");
	}
	
	@Override
	public void interactiveNotify(String msg)
	{
		// Stored before forwarding, so the message is kept even if the real callback throws.
		lastInteractiveNotif = msg;
		realCallback.interactiveNotify(msg);
	}

	@Override
	public void notifyProgress(ComponentFrameworkEvent event){
		// Also recorded when null, so a null event replaces the previous one.
		lastProgressNotification = event;
		if(event!=null){
			if (log.isEnabledFor(Level.DEBUG))
				log
						.debug("Event: "
								+ event.toString());
		}
		realCallback.notifyProgress(event);
	}
	
	public String getLastInteractiveNotification()
	{
		return lastInteractiveNotif;
	}
	
	public ComponentFrameworkEvent getLastProgressNotification()
	{
		return lastProgressNotification;
	}
	
	@Override
	public void notifyContainer(String containerId, String containerPath)
	{
		realCallback.notifyContainer(containerId, containerPath);
	}
	
	@Override
	public void notifyContainer(String containerId, byte[] streamBuffer) {
		realCallback.notifyContainer(containerId, streamBuffer);
	}

	@Override
	public int invokeJob(ExecDistributedPlanSetting execDistributedPlanSetting){
		return realCallback.invokeJob(execDistributedPlanSetting);
	}
	
	@Override
	public void notifyDataModel(String outputDataModel) {
		realCallback.notifyDataModel(outputDataModel);
	}
	
	@Override
	public int getProgress()
	{
		return realCallback.getProgress();
	}
}
