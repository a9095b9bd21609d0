/*
 * Stand-in for com.ibm.spss.textanalytics.catbuilder.lucene.LinkReaderLucene of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * the co-occurrence links of a term: each other term in a document with it, its iValue the share (percent) of the source's documents holding both, its count those documents.
 */
package com.ibm.spss.textanalytics.catbuilder.lucene;

import com.ibm.spss.textanalytics.LinkType;
import com.ibm.spss.textanalytics.LocalRepository;
import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.catbuilder.GetLinksConfig;
import com.ibm.spss.textanalytics.catbuilder.LinkInfo;
import com.ibm.spss.textanalytics.catbuilder.LinkReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LinkReaderLucene implements LinkReader {

	private final String path;
	private LocalRepository repo;

	public LinkReaderLucene(String path) {
		this.path = path;
	}

	public void open() throws StorageException {
		try {
			repo = new LocalRepository(path);
		} catch (IOException e) {
			throw new StorageException(e);
		}
	}

	public PagedResult<LinkInfo> getLinksPaged(GetLinksConfig config, int perPage, int pageNum) {
		List<LinkInfo> links = new ArrayList<LinkInfo>();
		Map<String, List<Integer>> index = repo.index(false, false);
		List<Integer> srcDocs = index.get(config.getSourceTerm());
		if (srcDocs != null && config.getLinkTypes().contains(LinkType.COOCCURRENCE)) {
			for (Map.Entry<String, List<Integer>> e : index.entrySet()) {
				String target = e.getKey();
				int both = 0;
				for (Integer d : e.getValue()) {
					both += srcDocs.contains(d) ? 1 : 0;
				}
				int iValue = both * 100 / srcDocs.size();
				if (!target.equals(config.getSourceTerm()) && both > 0 && iValue >= config.getThreshold()
						&& (config.getTargetTermTypes().isEmpty() || config.getTargetTermTypes().contains(repo.type(target)))) {
					links.add(new LinkInfo(config.getSourceTerm(), repo.type(config.getSourceTerm()), target,
							repo.type(target), LinkType.COOCCURRENCE, iValue, both));
				}
			}
		}
		return LocalRepository.page(links, perPage, pageNum);
	}

	public void close() {
		repo = null;
	}
}
