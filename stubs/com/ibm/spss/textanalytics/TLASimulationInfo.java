/*
 * Stand-in for com.ibm.spss.textanalytics.TLASimulationInfo of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * a document's text with its patterns and concepts.
 */
package com.ibm.spss.textanalytics;

import java.util.ArrayList;
import java.util.List;

public class TLASimulationInfo {

	private final int docId;
	private final String text;
	private final List<TLAInfo> tlaInfos = new ArrayList<TLAInfo>();
	private List<TLAMacroTRRInfo> macroTRRInfos = new ArrayList<TLAMacroTRRInfo>();

	public TLASimulationInfo(int docId, String text) {
		this.docId = docId;
		this.text = text;
	}

	public int getDocId() {
		return docId;
	}

	public String getText() {
		return text;
	}

	public List<TLAInfo> getTLAInfos() {
		return tlaInfos;
	}

	public List<TLAMacroTRRInfo> getTLAMacroTRRInfos() {
		return macroTRRInfos;
	}

	public void setTLAMacroTRRInfos(List<TLAMacroTRRInfo> macroTRRInfos) {
		this.macroTRRInfos = macroTRRInfos;
	}
}
