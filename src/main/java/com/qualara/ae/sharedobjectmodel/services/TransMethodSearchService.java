package com.qualara.ae.sharedobjectmodel.services;

import java.util.List;
import java.util.Map;

/**
 * Registry of datum-transformation method searchers, by metastore id.
 */
public interface TransMethodSearchService {

	void registerSearcher(String metastoreId, TransMethodSearcher searcher);

	TransMethodSearcher unregisterSearcher(String metastoreId);

	TransMethodSearcher getSearcher(String metastoreId);

	interface TransMethodSearcher {

		/**
		 * The transformation methods between two geographic coordinate systems (well-known ids,
		 * either way round), each as properties "wkid", "name", "from" and "to".
		 */
		List<Map<String, String>> search(int fromWkid, int toWkid);
	}
}
