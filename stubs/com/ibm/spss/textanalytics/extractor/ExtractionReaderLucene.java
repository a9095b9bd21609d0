/*
 * Stand-in for com.ibm.spss.textanalytics.extractor.ExtractionReaderLucene of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * reads the terms, types and documents of a repository (see LocalRepository); texts come with the asked words in spans, and as a JSON string in JSON mode.
 */
package com.ibm.spss.textanalytics.extractor;

import com.ibm.spss.textanalytics.DocInfo;
import com.ibm.spss.textanalytics.DocInfo.DocSearchKind;
import com.ibm.spss.textanalytics.LocalRepository;
import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.TermInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExtractionReaderLucene {

	private String path;
	private LocalRepository repo;
	private boolean noTagging;

	public void setStoragePath(String path) {
		this.path = path;
	}

	public void setDisablePseudoTermTagging(boolean disable) {
		this.noTagging = disable;
	}

	public void open() throws StorageException {
		try {
			repo = new LocalRepository(path);
		} catch (IOException e) {
			throw new StorageException(e);
		}
	}

	public void close() {
		repo = null;
	}

	/** Terms (or types) by the number of documents holding them, most first. */
	public PagedResult<TermInfo> getTopMostFreq(XtrTopMostFreqConfig config, int perPage, int pageNum) {
		List<TermInfo> l = new ArrayList<TermInfo>();
		for (Map.Entry<String, List<Integer>> e : repo.index(false, config.isTypes()).entrySet()) {
			l.add(new TermInfo(e.getKey(), e.getValue().size()));
		}
		l.sort((a, b) -> b.getNbDocs() - a.getNbDocs());
		return LocalRepository.page(l, perPage, pageNum);
	}

	/** The nth (from 0) document holding the term. */
	public String getNthDocForTerm(int nth, String term, boolean bestHighlight, boolean json) {
		return repo.text(repo.nth(nth, DocSearchKind.TERM, term), DocSearchKind.TERM, term, json, true);
	}

	public String getNthDocForTypeByLuceneDocId(int doc, String type, boolean bestHighlight, boolean json) {
		return repo.text(doc, DocSearchKind.TYPE, type, json, true);
	}

	public String getDocForTermByLuceneDocId(int doc, String term, boolean bestHighlight, boolean json) {
		return repo.text(doc, DocSearchKind.TERM, term, json, !noTagging);
	}

	public String getDocTextByLuceneDocId(int doc) {
		return repo.text(doc);
	}

	public PagedResult<DocInfo> getDocsForTerm(int perPage, int pageNum, String term) {
		return repo.docs(DocSearchKind.TERM, perPage, pageNum, term);
	}

	public PagedResult<DocInfo> getDocsForType(int perPage, int pageNum, String type) {
		return repo.docs(DocSearchKind.TYPE, perPage, pageNum, type);
	}

	/** The number of terms of the given types. */
	public long getNbLeadTermsHavingType(List<String> types) {
		return repo.index(false, false).keySet().stream().filter(t -> types.contains(repo.type(t))).count();
	}

	public int getLeadtermNbDocs(String term) {
		List<Integer> docs = repo.index(false, false).get(term);
		return docs == null ? 0 : docs.size();
	}

	public int getTermNbDoc() {
		return repo.size();
	}
}
