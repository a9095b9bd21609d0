/*
 * Stand-in for com.ibm.spss.textanalytics.datadisplay.DataDisplayAPI_Lucene of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * the documents of a repository (see LocalRepository) that hold given categories, descriptors, terms, types or patterns, and a document's text with those in spans, as JSON {"docId":..,"text":..}.
 */
package com.ibm.spss.textanalytics.datadisplay;

import com.ibm.spss.textanalytics.DocInfo.DocSearchKind;
import com.ibm.spss.textanalytics.LocalRepository;
import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.extractor.ExtractionIndexReaderLucene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONValue;

public class DataDisplayAPI_Lucene implements DataDisplayAPI {

	private final String path;

	public DataDisplayAPI_Lucene(String path) {
		this.path = path;
	}

	private LocalRepository open(String repositoryPath) throws DataDisplayAPIException {
		try {
			return new LocalRepository(repositoryPath);
		} catch (IOException | RuntimeException e) {
			throw new DataDisplayAPIException(e);
		}
	}

	private List<String> descriptors(LocalRepository repo, Collection<String> categories) {
		List<String> l = new ArrayList<String>();
		for (String c : categories) {
			l.addAll(repo.descriptors(c));
		}
		return l;
	}

	private PagedResult<DocInfoWithCats> matching(String repositoryPath, DocSearchKind kind, Collection<String> queries,
			int pageNum, int perPage) throws DataDisplayAPIException {
		LocalRepository repo = open(repositoryPath);
		List<DocInfoWithCats> l = new ArrayList<DocInfoWithCats>();
		for (int d = 0; d < repo.size(); d++) {
			if (!repo.marked(d, kind, queries).isEmpty()) {
				l.add(new DocInfoWithCats(d, new ArrayList<String>()));
			}
		}
		return LocalRepository.page(l, perPage, pageNum);
	}

	private String text(String repositoryPath, DocSearchKind kind, Collection<String> queries, int doc)
			throws DataDisplayAPIException {
		LocalRepository repo = open(repositoryPath);
		if (doc < 0 || doc >= repo.size()) {
			throw new DataDisplayAPIException(new IndexOutOfBoundsException("No document " + doc));
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("docId", doc);
		o.put("text", repo.highlight(doc, repo.marked(doc, kind, queries)));
		return JSONValue.toJSONString(o);
	}

	public PagedResult<DocInfoWithCats> getMatchingDocInfoForCategories(String repositoryPath, DataDisplayConfig config,
			List<String> categories, int pageNum, int perPage, ExtractionIndexReaderLucene leadterms) throws DataDisplayAPIException {
		LocalRepository repo = open(repositoryPath);
		List<DocInfoWithCats> l = new ArrayList<DocInfoWithCats>();
		for (int d = 0; d < repo.size(); d++) {
			List<String> cats = new ArrayList<String>();
			for (String c : categories) {
				if (!repo.marked(d, DocSearchKind.TERM, repo.descriptors(c)).isEmpty()) {
					cats.add(c);
				}
			}
			if (!cats.isEmpty()) {
				l.add(new DocInfoWithCats(d, cats));
			}
		}
		return LocalRepository.page(l, perPage, pageNum);
	}

	public PagedResult<DocInfoWithCats> getMatchingDocInfoForDescriptors(String repositoryPath, DataDisplayConfig config,
			String category, List<String> descriptors, int pageNum, int perPage, ExtractionIndexReaderLucene leadterms)
			throws DataDisplayAPIException {
		return matching(repositoryPath, DocSearchKind.TERM, descriptors, pageNum, perPage);
	}

	public PagedResult<DocInfoWithCats> getMatchingDocInfoForTerms(String repositoryPath, DataDisplayConfig config,
			Collection<String> terms, int pageNum, int perPage) throws DataDisplayAPIException {
		return matching(repositoryPath, DocSearchKind.TERM, terms, pageNum, perPage);
	}

	public PagedResult<DocInfoWithCats> getMatchingDocInfoForTypes(String repositoryPath, DataDisplayConfig config,
			Collection<String> types, int pageNum, int perPage) throws DataDisplayAPIException {
		return matching(repositoryPath, DocSearchKind.TYPE, types, pageNum, perPage);
	}

	public PagedResult<DocInfoWithCats> getMatchingDocInfoForTLTerms(String repositoryPath, DataDisplayConfig config,
			Collection<String> patterns, int pageNum, int perPage) throws DataDisplayAPIException {
		return matching(repositoryPath, DocSearchKind.TERMPATTERN, patterns, pageNum, perPage);
	}

	public PagedResult<DocInfoWithCats> getMatchingDocInfoForTLTypes(String repositoryPath, DataDisplayConfig config,
			Collection<String> patterns, int pageNum, int perPage) throws DataDisplayAPIException {
		return matching(repositoryPath, DocSearchKind.TYPEPATTERN, patterns, pageNum, perPage);
	}

	public String getDocumentTextForCategories(String repositoryPath, List<String> categories, int doc) throws DataDisplayAPIException {
		return text(repositoryPath, DocSearchKind.TERM, descriptors(open(repositoryPath), categories), doc);
	}

	public String getDocumentTextForDescriptors(String repositoryPath, List<String> descriptors, int doc) throws DataDisplayAPIException {
		return text(repositoryPath, DocSearchKind.TERM, descriptors, doc);
	}

	public String getDocumentTextForTerms(String repositoryPath, List<String> terms, int doc) throws DataDisplayAPIException {
		return text(repositoryPath, DocSearchKind.TERM, terms, doc);
	}

	public String getDocumentTextForTypes(String repositoryPath, List<String> types, int doc) throws DataDisplayAPIException {
		return text(repositoryPath, DocSearchKind.TYPE, types, doc);
	}

	public String getDocumentTextForTLTerms(String repositoryPath, List<String> patterns, int doc) throws DataDisplayAPIException {
		return text(repositoryPath, DocSearchKind.TERMPATTERN, patterns, doc);
	}

	public String getDocumentTextForTLTypes(String repositoryPath, List<String> patterns, int doc) throws DataDisplayAPIException {
		return text(repositoryPath, DocSearchKind.TYPEPATTERN, patterns, doc);
	}
}
