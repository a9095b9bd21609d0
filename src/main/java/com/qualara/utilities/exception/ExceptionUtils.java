package com.qualara.utilities.exception;

/** Helpers for exceptions. */
public class ExceptionUtils {

	/** The innermost cause of t (t itself when it has no cause). */
	public static Throwable getRootCause(Throwable t) {
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root)
			root = root.getCause();
		return root;
	}
}
