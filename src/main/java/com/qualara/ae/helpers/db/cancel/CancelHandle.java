package com.qualara.ae.helpers.db.cancel;

import com.qualara.utilities.control.Cancelable;

/**
 * The cancel of one run that does its work one step at a time: the step running now (a statement
 * or an output plan) is registered, and a cancel aborts it and refuses any later one.
 */
public class CancelHandle {

	private boolean canceled;
	private Object current;

	public synchronized void cancel() {
		canceled = true;
		if (current instanceof Cancelable) {
			((Cancelable) current).cancel();
		}
	}

	public synchronized boolean isCanceled() {
		return canceled;
	}

	/**
	 * Registers the running step (a Cancelable, or an output plan, which runs to its end); false
	 * when the run was already canceled, and the step must then not run.
	 */
	public synchronized boolean setCancelable(Object step) {
		if (canceled) {
			return false;
		}
		current = step;
		return true;
	}

	public synchronized void clearCancelable() {
		current = null;
	}
}
