/*
 * Stand-in for com.ibm.spss.textanalytics.StorageManagerLucene of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * where a repository is (see LocalRepository).
 */
package com.ibm.spss.textanalytics;

public class StorageManagerLucene {

	private String storagePath;

	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}

	public String getStoragePath() {
		return storagePath;
	}
}
