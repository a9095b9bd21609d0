/*
 * Stand-in for com.ibm.spss.textanalytics.tla.TLATopMostFreqConfig of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * whether the most frequent term or type patterns are read.
 */
package com.ibm.spss.textanalytics.tla;

public class TLATopMostFreqConfig {

	private final boolean types;

	public TLATopMostFreqConfig(boolean types) {
		this.types = types;
	}

	public boolean isTypes() {
		return types;
	}
}
