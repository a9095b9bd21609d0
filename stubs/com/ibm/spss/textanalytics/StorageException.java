/*
 * Stand-in for com.ibm.spss.textanalytics.StorageException of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * a repository that cannot be read.
 */
package com.ibm.spss.textanalytics;

public class StorageException extends Exception {

	private static final long serialVersionUID = 1L;

	public StorageException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
