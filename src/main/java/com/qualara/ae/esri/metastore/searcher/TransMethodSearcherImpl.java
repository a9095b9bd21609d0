/*
 * Loads the transformation catalog once, when the class initialises, and filters it on each call.
 * search turns both IDs into text and keeps every catalog row whose from/to pair matches in either
 * direction, in catalog order.
 */
package com.qualara.ae.esri.metastore.searcher;

import com.qualara.ae.sharedobjectmodel.services.TransMethodSearchService.TransMethodSearcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Searches the datum transformations of the catalog transformations.csv; a transformation serves
 * both ways.
 */
public class TransMethodSearcherImpl implements TransMethodSearcher {

	private static final List<Map<String, String>> CATALOG = Catalog.read("transformations.csv");

	public List<Map<String, String>> search(int fromWkid, int toWkid) {
		String from = String.valueOf(fromWkid), to = String.valueOf(toWkid);
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> t : CATALOG) {
			// && binds tighter than ||, so each side is one direction. For example, search(4326,
			// 4269) keeps a row from 4326 to 4269 and also a row from 4269 to 4326.
			if (t.get("from").equals(from) && t.get("to").equals(to) || t.get("from").equals(to) && t.get("to").equals(from))
				found.add(t);
		}
		// An empty list, not null, when no row matches.
		return found;
	}
}
