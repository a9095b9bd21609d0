/*
 * Stand-in for com.ibm.spss.textanalytics.extractor.ExtractionIndexReaderLucene of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * one index of a repository (e.g. its lead terms), opened for the other readers.
 */
package com.ibm.spss.textanalytics.extractor;

import com.ibm.spss.textanalytics.LocalRepository;
import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.StorageManagerLucene;

import java.io.IOException;

public class ExtractionIndexReaderLucene {

	private final StorageManagerLucene storage;
	private LocalRepository repo;

	public ExtractionIndexReaderLucene(StorageManagerLucene storage, String indexName) {
		this.storage = storage;
	}

	public void open() throws StorageException {
		try {
			repo = new LocalRepository(storage.getStoragePath());
		} catch (IOException e) {
			throw new StorageException(e);
		}
	}

	public void close() {
		repo = null;
	}
}
