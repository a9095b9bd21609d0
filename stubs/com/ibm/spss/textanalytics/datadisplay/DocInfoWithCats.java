/*
 * Stand-in for com.ibm.spss.textanalytics.datadisplay.DocInfoWithCats of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * a document and the categories whose descriptors it holds.
 */
package com.ibm.spss.textanalytics.datadisplay;

import java.util.List;

public class DocInfoWithCats {

	private final int docId;
	private final List<String> categories;

	public DocInfoWithCats(int docId, List<String> categories) {
		this.docId = docId;
		this.categories = categories;
	}

	public int getDocId() {
		return docId;
	}

	public List<String> getCategories() {
		return categories;
	}
}
