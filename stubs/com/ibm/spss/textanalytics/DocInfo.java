/*
 * Stand-in for com.ibm.spss.textanalytics.DocInfo of the text-analytics engine (com.ibm.spss.textanalytics, not served): a document found for a term, type or pattern; the search kinds are those the TA client asks by.
 */
package com.ibm.spss.textanalytics;

public class DocInfo {

	public enum DocSearchKind {
		TERM, TYPE, TERMPATTERN, TYPEPATTERN
	}
}
