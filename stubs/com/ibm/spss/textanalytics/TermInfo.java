/*
 * Stand-in for com.ibm.spss.textanalytics.TermInfo of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * a term (or type) and the number of documents holding it.
 */
package com.ibm.spss.textanalytics;

public class TermInfo {

	private final String term;
	private final int nbDocs;

	public TermInfo(String term, int nbDocs) {
		this.term = term;
		this.nbDocs = nbDocs;
	}

	public String getTerm() {
		return term;
	}

	public int getNbDocs() {
		return nbDocs;
	}
}
