/*
 * Stand-in for com.ibm.spss.textanalytics.TLAMacroTRRInfo of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * a concept found at an offset of a document, with its type and patterns.
 */
package com.ibm.spss.textanalytics;

public class TLAMacroTRRInfo {

	private final String concept;
	private final String type;
	private final String termPattern;
	private final String typePattern;
	private final int beginOffset;
	private final int docId;

	public TLAMacroTRRInfo(String concept, String type, String termPattern, String typePattern, int beginOffset, int docId) {
		this.concept = concept;
		this.type = type;
		this.termPattern = termPattern;
		this.typePattern = typePattern;
		this.beginOffset = beginOffset;
		this.docId = docId;
	}

	public String getConcept() {
		return concept;
	}

	public String getType() {
		return type;
	}

	public String getTermPattern() {
		return termPattern;
	}

	public String getTypePattern() {
		return typePattern;
	}

	public int getBeginOffset() {
		return beginOffset;
	}

	public int getDocId() {
		return docId;
	}
}
