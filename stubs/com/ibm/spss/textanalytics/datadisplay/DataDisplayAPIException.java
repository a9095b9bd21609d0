/*
 * Stand-in for com.ibm.spss.textanalytics.datadisplay.DataDisplayAPIException of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * a data-display failure.
 */
package com.ibm.spss.textanalytics.datadisplay;

public class DataDisplayAPIException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataDisplayAPIException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
