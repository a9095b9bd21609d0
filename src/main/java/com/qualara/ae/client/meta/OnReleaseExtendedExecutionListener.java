/*
 * Extends the execution listener with an onRelease callback that takes no arguments.
 */
package com.qualara.ae.client.meta;

public interface OnReleaseExtendedExecutionListener extends ExtendedExecutionListener {
	
	public void onRelease ();

}
