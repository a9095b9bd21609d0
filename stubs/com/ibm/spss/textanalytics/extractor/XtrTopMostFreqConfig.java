/*
 * Stand-in for com.ibm.spss.textanalytics.extractor.XtrTopMostFreqConfig of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * whether the most frequent terms or types are read.
 */
package com.ibm.spss.textanalytics.extractor;

public class XtrTopMostFreqConfig {

	private final boolean types;

	public XtrTopMostFreqConfig(boolean types) {
		this.types = types;
	}

	public boolean isTypes() {
		return types;
	}
}
