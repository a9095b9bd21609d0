package com.qualara.ae.esri.metastore.searcher;

import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService.CoordinateSearcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Searches the coordinate systems of the catalog coordinatesystems.csv: a number matches the
 * well-known id, other text a part of the name (any case; a space matches '_').
 */
public class CoordinateSearcherImpl implements CoordinateSearcher {

	private static final List<Map<String, String>> CATALOG = Catalog.read("coordinatesystems.csv");

	public List<Map<String, String>> search(String text) {
		String key = text == null ? "" : text.trim().replace(' ', '_').toLowerCase(Locale.ROOT);
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> cs : CATALOG) {
			if (key.matches("\\d+") ? cs.get("wkid").equals(key) : cs.get("name").toLowerCase(Locale.ROOT).contains(key))
				found.add(cs);
		}
		return found;
	}
}
