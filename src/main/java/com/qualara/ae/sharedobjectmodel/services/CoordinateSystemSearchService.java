package com.qualara.ae.sharedobjectmodel.services;

import java.util.List;
import java.util.Map;

/**
 * Registry of coordinate-system searchers, by metastore id.
 */
public interface CoordinateSystemSearchService {

	void registerSearcher(String metastoreId, CoordinateSearcher searcher);

	CoordinateSearcher unregisterSearcher(String metastoreId);

	CoordinateSearcher getSearcher(String metastoreId);

	interface CoordinateSearcher {

		/**
		 * The coordinate systems matching the text (a well-known id, or part of a name; empty for
		 * all), each as properties "wkid", "name" and "type" (geographic or projected).
		 */
		List<Map<String, String>> search(String text);
	}
}
