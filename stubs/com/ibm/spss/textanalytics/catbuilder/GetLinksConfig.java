/*
 * Stand-in for com.ibm.spss.textanalytics.catbuilder.GetLinksConfig of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * which links of a term to read.
 */
package com.ibm.spss.textanalytics.catbuilder;

import com.ibm.spss.textanalytics.LinkType;

import java.util.HashSet;
import java.util.Set;

public class GetLinksConfig {

	public enum LinkDirection {
		OUTGOING
	}

	private final String sourceTerm;
	private Set<LinkType> linkTypes = new HashSet<LinkType>();
	private Set<String> targetTermTypes = new HashSet<String>();
	private int threshold;

	public GetLinksConfig(LinkDirection direction, String sourceTerm) {
		this.sourceTerm = sourceTerm;
	}

	public String getSourceTerm() {
		return sourceTerm;
	}

	public Set<LinkType> getLinkTypes() {
		return linkTypes;
	}

	public void setLinkTypes(Set<LinkType> linkTypes) {
		this.linkTypes = linkTypes;
	}

	/** Empty: targets of any type. */
	public Set<String> getTargetTermTypes() {
		return targetTermTypes;
	}

	public void setTargetTermTypes(Set<String> targetTermTypes) {
		this.targetTermTypes = targetTermTypes;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
}
