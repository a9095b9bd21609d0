/*
 * Stand-in for com.ibm.spss.textanalytics.utils.TimeUtil of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * time helpers.
 */
package com.ibm.spss.textanalytics.utils;

import java.util.Date;

public class TimeUtil {

	/** The time since a date, e.g. "1234 ms". */
	public static String getElapsedTime(Date since) {
		return (System.currentTimeMillis() - since.getTime()) + " ms";
	}
}
