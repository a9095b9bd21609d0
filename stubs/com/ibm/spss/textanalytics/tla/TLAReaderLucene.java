/*
 * Stand-in for com.ibm.spss.textanalytics.tla.TLAReaderLucene of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * reads the term and type patterns of a repository (see LocalRepository) and the documents holding them.
 */
package com.ibm.spss.textanalytics.tla;

import com.ibm.spss.textanalytics.DocInfo;
import com.ibm.spss.textanalytics.DocInfo.DocSearchKind;
import com.ibm.spss.textanalytics.LocalRepository;
import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.TLAInfo;
import com.ibm.spss.textanalytics.extractor.ExtractionIndexReaderLucene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TLAReaderLucene {

	private String path;
	private LocalRepository repo;

	public void setStoragePath(String path) {
		this.path = path;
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

	/** Term (or type) patterns by the number of documents holding them, most first. */
	public PagedResult<TLAInfo> getTopMostFreq(TLATopMostFreqConfig config, int perPage, int pageNum) {
		List<TLAInfo> l = new ArrayList<TLAInfo>();
		for (Map.Entry<String, List<Integer>> e : repo.index(true, config.isTypes()).entrySet()) {
			l.add(new TLAInfo(config.isTypes() ? null : e.getKey(), config.isTypes() ? e.getKey() : null, -1, e.getValue().size()));
		}
		l.sort((a, b) -> b.getNbDocs() - a.getNbDocs());
		return LocalRepository.page(l, perPage, pageNum);
	}

	/** Every pattern of every document, in document order. */
	public Iterator<TLAInfo> getTLAInfosByDoc(boolean all) {
		List<TLAInfo> l = new ArrayList<TLAInfo>();
		for (int d = 0; d < repo.size(); d++) {
			for (LocalRepository.Word[] p : repo.pairs(d)) {
				l.add(new TLAInfo(repo.termPattern(p), repo.typePattern(p), d, 1));
			}
		}
		return l.iterator();
	}

	private String text(int doc, DocSearchKind kind, String pattern, boolean json) {
		return repo.matches(doc, kind, pattern) ? repo.text(doc, kind, pattern, json, true) : "";
	}

	public String getNthDocTextForTerm(int nth, String pattern, boolean bestHighlight, boolean json, boolean withText,
			ExtractionIndexReaderLucene leadterms) {
		return text(repo.nth(nth, DocSearchKind.TERMPATTERN, pattern), DocSearchKind.TERMPATTERN, pattern, json);
	}

	public String getNthDocTextForType(int nth, String pattern, boolean bestHighlight, boolean json, boolean withText,
			ExtractionIndexReaderLucene leadterms) {
		return text(repo.nth(nth, DocSearchKind.TYPEPATTERN, pattern), DocSearchKind.TYPEPATTERN, pattern, json);
	}

	/** The document's text with the pattern's words in spans; empty if the document lacks the pattern. */
	public String getDocTextForTermByTAdocId(int doc, String pattern, boolean bestHighlight, boolean json, boolean withText,
			ExtractionIndexReaderLucene leadterms) {
		return text(doc, DocSearchKind.TERMPATTERN, pattern, json);
	}

	public String getDocTextForTypeByTAdocId(int doc, String pattern, boolean bestHighlight, boolean json, boolean withText,
			ExtractionIndexReaderLucene leadterms) {
		return text(doc, DocSearchKind.TYPEPATTERN, pattern, json);
	}

	public PagedResult<DocInfo> getDocsForTerm(int perPage, int pageNum, String pattern) {
		return repo.docs(DocSearchKind.TERMPATTERN, perPage, pageNum, pattern);
	}

	public PagedResult<DocInfo> getDocsForType(int perPage, int pageNum, String pattern) {
		return repo.docs(DocSearchKind.TYPEPATTERN, perPage, pageNum, pattern);
	}
}
