/*
 * Stand-in for com.ibm.spss.textanalytics.catbuilder.LinkInfo of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * a link from a term to another.
 */
package com.ibm.spss.textanalytics.catbuilder;

import com.ibm.spss.textanalytics.LinkType;

public class LinkInfo {

	private final String sourceTerm;
	private final String sourceType;
	private final String targetTerm;
	private final String targetType;
	private final LinkType linkType;
	private final int iValue;
	private final int nbLinks;

	public LinkInfo(String sourceTerm, String sourceType, String targetTerm, String targetType, LinkType linkType,
			int iValue, int nbLinks) {
		this.sourceTerm = sourceTerm;
		this.sourceType = sourceType;
		this.targetTerm = targetTerm;
		this.targetType = targetType;
		this.linkType = linkType;
		this.iValue = iValue;
		this.nbLinks = nbLinks;
	}

	public String getSourceTerm() {
		return sourceTerm;
	}

	public String getSourceType() {
		return sourceType;
	}

	public String getTargetTerm() {
		return targetTerm;
	}

	public String getTargetType() {
		return targetType;
	}

	public LinkType getLinkType() {
		return linkType;
	}

	public int getiValue() {
		return iValue;
	}

	public int getNbLinks() {
		return nbLinks;
	}
}
