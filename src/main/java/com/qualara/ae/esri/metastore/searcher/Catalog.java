/*
 * Loads a CSV resource into an unmodifiable list of unmodifiable column-to-value maps, keeping
 * both line order and column order.
 */
package com.qualara.ae.esri.metastore.searcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A catalog shipped beside the searchers: a CSV resource whose first line names the columns; each
 * further line is one entry.
 */
final class Catalog {

	private Catalog() {
	}

	static List<Map<String, String>> read(String resource) {
		List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
		// Class.getResourceAsStream resolves a name without a leading slash relative to this
		// class's package, and the text is read as UTF-8.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(Catalog.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
			String[] columns = r.readLine().split(",");
			for (String line; (line = r.readLine()) != null;) {
				if (line.trim().isEmpty())
					continue;
				// This is a plain comma split with no quoting. Values are trimmed but headers are
				// not, and pairs stop at the shorter side, so header "wkid,name" with line "7"
				// gives {wkid=7} only.
				String[] values = line.split(",");
				Map<String, String> entry = new LinkedHashMap<String, String>();
				for (int i = 0; i < columns.length && i < values.length; i++)
					entry.put(columns[i], values[i].trim());
				entries.add(Collections.unmodifiableMap(entry));
			}
		} catch (IOException e) {
			// I/O failures are rethrown unchecked, so callers such as static initializers need no
			// try block.
			throw new UncheckedIOException(e);
		}
		return Collections.unmodifiableList(entries);
	}
}
