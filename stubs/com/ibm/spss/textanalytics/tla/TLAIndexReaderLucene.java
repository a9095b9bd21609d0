/*
 * Stand-in for com.ibm.spss.textanalytics.tla.TLAIndexReaderLucene of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * an index of the patterns of a repository: its concepts (macro TRRs) are the spans of the patterns found in each document, from its start, none overlapping the one before.
 */
package com.ibm.spss.textanalytics.tla;

import com.ibm.spss.textanalytics.LocalRepository;
import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.StorageManagerLucene;
import com.ibm.spss.textanalytics.TLAMacroTRRInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TLAIndexReaderLucene {

	private final StorageManagerLucene storage;
	private LocalRepository repo;

	public TLAIndexReaderLucene(StorageManagerLucene storage, String indexName) {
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

	public List<TLAMacroTRRInfo> getMacroTRRs() {
		List<TLAMacroTRRInfo> l = new ArrayList<TLAMacroTRRInfo>();
		for (int d = 0; d < repo.size(); d++) {
			int end = 0;
			for (LocalRepository.Word[] p : repo.pairs(d)) {
				if (p[0].begin >= end) {
					end = p[1].begin + p[1].text.length();
					l.add(new TLAMacroTRRInfo(repo.text(d).substring(p[0].begin, end), repo.type(p[0].term),
							repo.termPattern(p), repo.typePattern(p), p[0].begin, d));
				}
			}
		}
		return l;
	}
}
