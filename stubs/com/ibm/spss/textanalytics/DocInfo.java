/*
 * Stand-in for com.ibm.spss.textanalytics.DocInfo of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * a document found for a term, type or pattern.
 */
package com.ibm.spss.textanalytics;

public class DocInfo {

	public enum DocSearchKind {
		TERM, TYPE, TERMPATTERN, TYPEPATTERN
	}

	private final int docId;

	public DocInfo(int docId) {
		this.docId = docId;
	}

	public int getDocId() {
		return docId;
	}
}
