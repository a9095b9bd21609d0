/*
 * Stand-in for com.ibm.spss.textanalytics.TLAInfo of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * a term pattern found in a document (or counted over them).
 */
package com.ibm.spss.textanalytics;

public class TLAInfo {

	private final String termPattern;
	private final String typePattern;
	private final int docId;
	private final int nbDocs;
	private String text;

	public TLAInfo(String termPattern, String typePattern, int docId, int nbDocs) {
		this.termPattern = termPattern;
		this.typePattern = typePattern;
		this.docId = docId;
		this.nbDocs = nbDocs;
	}

	public String getTermPattern() {
		return termPattern;
	}

	public String getTypePattern() {
		return typePattern;
	}

	public int getDocId() {
		return docId;
	}

	public int getNbDocs() {
		return nbDocs;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
