/*
 * Part of the stand-in for the text-analytics engine (com.ibm.spss.textanalytics, not served): not a
 * class of that engine, but what its readers share here. A repository is a folder holding
 * documents.txt (one document a line; its line number, from 0, is its id), and optionally
 * types.properties (term=type; other terms are of type "Unknown") and categories.properties
 * (category=descriptor terms, comma separated). Terms are the words of the documents, lower-cased;
 * a term pattern is two terms that follow each other ("a + b"), its type pattern their types.
 */
package com.ibm.spss.textanalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONValue;

public class LocalRepository {

	private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");

	/** A word of a document: its term, where it starts and its text there. */
	public static class Word {
		public final String term;
		public final int begin;
		public final String text;

		Word(String term, int begin, String text) {
			this.term = term;
			this.begin = begin;
			this.text = text;
		}
	}

	private final List<String> docs;
	private final Properties types = new Properties();
	private final Properties categories = new Properties();

	public LocalRepository(String path) throws IOException {
		File dir = new File(path);
		File docsFile = new File(dir, "documents.txt");
		if (!docsFile.isFile()) {
			throw new IOException("No repository at " + path);
		}
		docs = Files.readAllLines(docsFile.toPath(), StandardCharsets.UTF_8);
		load(types, new File(dir, "types.properties"));
		load(categories, new File(dir, "categories.properties"));
	}

	private static void load(Properties p, File f) throws IOException {
		if (f.isFile()) {
			try (InputStreamReader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
				p.load(r);
			}
		}
	}

	public int size() {
		return docs.size();
	}

	public String text(int doc) {
		return docs.get(doc);
	}

	public String type(String term) {
		return types.getProperty(term, "Unknown");
	}

	/** The descriptor terms of a category, none for an unknown one. */
	public List<String> descriptors(String category) {
		List<String> l = new ArrayList<String>();
		for (String d : categories.getProperty(category, "").split(",")) {
			if (!d.trim().isEmpty()) {
				l.add(d.trim().toLowerCase());
			}
		}
		return l;
	}

	public List<Word> words(int doc) {
		List<Word> l = new ArrayList<Word>();
		Matcher m = WORD.matcher(docs.get(doc));
		while (m.find()) {
			l.add(new Word(m.group().toLowerCase(), m.start(), m.group()));
		}
		return l;
	}

	/** The term patterns of a document, by the position of their first word. */
	public List<Word[]> pairs(int doc) {
		List<Word> w = words(doc);
		List<Word[]> l = new ArrayList<Word[]>();
		for (int i = 0; i + 1 < w.size(); i++) {
			l.add(new Word[] { w.get(i), w.get(i + 1) });
		}
		return l;
	}

	public String termPattern(Word[] p) {
		return p[0].term + " + " + p[1].term;
	}

	public String typePattern(Word[] p) {
		return type(p[0].term) + " + " + type(p[1].term);
	}

	/** Whether a document holds a term (TERM), a term of a type (TYPE) or a pattern of either kind. */
	public boolean matches(int doc, DocInfo.DocSearchKind kind, String query) {
		return !marked(doc, kind, Collections.singleton(query)).isEmpty();
	}

	/** The words of a document that the given terms, types or patterns select. */
	public List<Word> marked(int doc, DocInfo.DocSearchKind kind, Collection<String> queries) {
		List<Word> l = new ArrayList<Word>();
		if (kind == DocInfo.DocSearchKind.TERM || kind == DocInfo.DocSearchKind.TYPE) {
			for (Word w : words(doc)) {
				if (queries.contains(kind == DocInfo.DocSearchKind.TERM ? w.term : type(w.term))) {
					l.add(w);
				}
			}
		} else {
			for (Word[] p : pairs(doc)) {
				if (queries.contains(kind == DocInfo.DocSearchKind.TERMPATTERN ? termPattern(p) : typePattern(p))) {
					if (!l.contains(p[0])) {
						l.add(p[0]);
					}
					l.add(p[1]);
				}
			}
		}
		return l;
	}

	/** The document's text with the given words in {@code <span title="TYPE - term" class="TYPE">}. */
	public String highlight(int doc, List<Word> marked) {
		String text = docs.get(doc);
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		for (Word w : marked) {
			if (w.begin < pos) {
				continue;
			}
			String type = type(w.term);
			sb.append(text, pos, w.begin).append("<span title=\"").append(type).append(" - ").append(w.term)
					.append("\" class=\"").append(type).append("\">").append(w.text).append("</span>");
			pos = w.begin + w.text.length();
		}
		return sb.append(text.substring(pos)).toString();
	}

	/** The documents holding each key (terms, or patterns), keys in order of first use. */
	public Map<String, List<Integer>> index(boolean patterns, boolean byType) {
		Map<String, List<Integer>> m = new LinkedHashMap<String, List<Integer>>();
		for (int d = 0; d < docs.size(); d++) {
			List<String> keys = new ArrayList<String>();
			if (patterns) {
				for (Word[] p : pairs(d)) {
					keys.add(byType ? typePattern(p) : termPattern(p));
				}
			} else {
				for (Word w : words(d)) {
					keys.add(byType ? type(w.term) : w.term);
				}
			}
			for (String k : keys) {
				List<Integer> l = m.computeIfAbsent(k, x -> new ArrayList<Integer>());
				if (!l.contains(d)) {
					l.add(d);
				}
			}
		}
		return m;
	}

	/** A document's text with the words a query selects in spans (unless not tagging), as a JSON string in JSON mode. */
	public String text(int doc, DocInfo.DocSearchKind kind, String query, boolean json, boolean tag) {
		String t = highlight(doc, tag ? marked(doc, kind, Collections.singleton(query)) : new ArrayList<Word>());
		return json ? JSONValue.toJSONString(t) : t;
	}

	/** The nth (from 0) document a query selects. */
	public int nth(int nth, DocInfo.DocSearchKind kind, String query) {
		for (int d = 0; d < size(); d++) {
			if (matches(d, kind, query) && nth-- == 0) {
				return d;
			}
		}
		throw new IndexOutOfBoundsException("No document " + nth + " for " + query);
	}

	/** One page of the documents a query selects. */
	public PagedResult<DocInfo> docs(DocInfo.DocSearchKind kind, int perPage, int pageNum, String query) {
		List<DocInfo> l = new ArrayList<DocInfo>();
		for (int d = 0; d < size(); d++) {
			if (matches(d, kind, query)) {
				l.add(new DocInfo(d));
			}
		}
		return page(l, perPage, pageNum);
	}

	/** One page (from 1) of a list. */
	public static <T> PagedResult<T> page(List<T> all, int perPage, int pageNum) {
		int from = Math.min(all.size(), Math.max(0, (pageNum - 1) * perPage));
		int lastPage = perPage <= 0 ? 1 : Math.max(1, (all.size() + perPage - 1) / perPage);
		return new PagedResult<T>(new ArrayList<T>(all.subList(from, Math.min(all.size(), from + perPage))),
				all.size(), pageNum, perPage, lastPage);
	}
}
