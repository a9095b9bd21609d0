/*
 * Translates a glob pattern, prefixed by the root folder path, into a java.util.regex pattern and
 * tests paths against it. initialize strips the "glob:" prefix, escapes glob characters in the
 * root, computes the traversal depth from the pattern, and joins root and pattern into one glob.
 * regex() then walks that glob one character at a time, handing each special character to a
 * process method that appends regex text and returns the next index. The glob string and the
 * open-group flag are the state shared across that walk. Malformed ranges, groups or escapes raise
 * a LocException carrying the glob and the offending offset.
 */
package com.qualara.ae.pathvisitor;

import com.qualara.ae.pathvisitor.i18n.PathVisitorMessages;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.strings.StringUtils;

import java.util.regex.Pattern;

class GlobPatternMatcher extends PathMatcherSupport {

	/**
	 * Characters named after a backslash that are also regex metacharacters; they keep a backslash
	 * so the regex treats them literally.
	 */
	private static final String RESERVED_SET_1       = "[]|().^$+{*?\\";
	/**
	 * Metacharacters escaped by processOther when they occur as plain glob text, so "." in "*.txt"
	 * stays a literal dot.
	 */
	private static final String RESERVED_SET_2       = "[]|().^$+{";
	
	private Pattern pattern       = null;
	private String  glob          = null;
	
	static final String PREFIX = "glob:";
	
	private static final String SEPARATOR   = "/";
	private static final String DOUBLE_STAR = "**";
	
	/**
	 * Number of folder levels the visitor may descend; DEPTH_MAX when the pattern holds "**".
	 */
	private int depth = 0;
	
	static final int DEPTH_MAX = 1024;
	
	
	public void initialize(Path root, String pattern) {
		
		// The pattern is assumed to start with PREFIX; the prefix is cut off by length, not
		// checked.
		pattern = pattern.substring( PREFIX.length() );
		pattern = pattern.trim();
		
		// The predicate marks '/' for removeFirstChars, the same treatment given to the root below
		// and to paths in normalize.
		pattern = StringUtils.removeFirstChars(pattern, new Function1<Character, Boolean>(
		){
			public Boolean apply(Character arg) {
				return arg == SEPARATOR.charAt(0);
			}
		});
		
		final StringBuilder globBuilder = new StringBuilder();
		if (root != null) {
			String path = root.asString();
			path = StringUtils.removeFirstChars(path, new Function1<Character, Boolean>(
			){
				public Boolean apply(Character arg) {
					return arg == SEPARATOR.charAt(0);
				}
			});
			// The root is literal text: glob characters in its folder names are escaped.
			for (char ch : path.toCharArray()) {
				if ("\\[]{}*?,".indexOf(ch) != -1) {
					globBuilder.append('\\');
				}
				globBuilder.append(ch);
			}
			// A separator joins root and pattern, e.g. root "proj/src" becomes "proj/src/" before
			// the pattern is appended; an empty root adds nothing.
			if (path.length() > 0 && !path.endsWith(SEPARATOR)) {
				globBuilder.append(SEPARATOR);
			}
		}
		
		// Depth is taken from the pattern alone, since traversal starts at the root.
		setDepth(pattern);
		globBuilder.append(pattern);
		
		glob = globBuilder.toString();
		
		this.pattern = regex();
	}

	/* package */ void setDepth(String pattern) {
		
		String[] parts = pattern.split( SEPARATOR );
		
		depth = 0;
		
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].indexOf(DOUBLE_STAR) != -1) {
				depth = DEPTH_MAX;
				break;
			}
			depth++;
		}
	}
	
	@Override
	public int getDepth() {
		return depth;
	}
	
	protected String normalize(Path path) {
		
		return StringUtils.removeFirstChars(path.asString(), new Function1<Character, Boolean>(
		){
			public Boolean apply(Character arg) {
				return arg == SEPARATOR.charAt(0);
			}
		});
	}
	
	/**
	 * Returns 0 past the end, which the handlers treat as an end-of-glob sentinel.
	 */
	private char charAt(int index) {
		return (index < glob.length()) ? glob.charAt(index) : 0;
	}

	private Pattern regex() {

		StringBuilder    regex   = new StringBuilder();
		boolean          inGroup = false;
		int index = 0;

		// index already points past c when a handler runs; handlers that consume further
		// characters return the new index.
		while (index < glob.length()) {
			
			char c = glob.charAt(index++);
			
			switch (c) {
				case '\\' : index = processBackslash(regex, index);             break;
				case '['  : index = processCharacterRange(regex, index);        break;
				case '*'  : index = processStar(regex, index);                  break;                                                   
				case ','  : processComma(regex, inGroup);                       break;
				case '?'  : processQuestionMark(regex);                         break;
				case '{'  : inGroup = processGroupStart(regex, inGroup, index); break;
				case '}'  : inGroup = processGroupEnd(regex, inGroup);          break;
				default   : processOther(regex, c);                             break;
			}
		}

		// An unclosed '{' is reported at the offset of the last character.
		if (inGroup) {
			throw new LocException(new LocMsg(PathVisitorMessages.INVALID_GROUP, new Object[] { glob, index-1 }));
		}

		return Pattern.compile(regex.toString());
	}

	/**
	 * Groups cannot nest, so a second '{' throws; with processComma and processGroupEnd, "{a,b}"
	 * becomes "(?:(?:a)|(?:b))".
	 */
	private boolean processGroupStart(StringBuilder regex, boolean inGroup, int index) {
		if (inGroup) {
			throw new LocException(new LocMsg(PathVisitorMessages.INVALID_GROUP, new Object[] { glob, index-1 }));
		}
		regex.append("(?:(?:");
		inGroup = true;
		return inGroup;
	}
	
	/**
	 * Outside a group, '}' is kept as a literal character.
	 */
	private boolean processGroupEnd(StringBuilder regex, boolean inGroup) {
		if (inGroup) {
			regex.append("))");
			inGroup = false;
		} else {
			regex.append('}');
		}
		return inGroup;
	}
	
	/**
	 * Converts a bracket expression starting after '[' into a class intersected with [^/], so it
	 * never matches a separator: "[a-c]" becomes "[[^/]&&[a-c]]" and "[!x]" becomes
	 * "[[^/]&&[^x]]". Returns the index after ']'.
	 */
	private int processCharacterRange(StringBuilder regex, int index /* startIndex */) {

		char first;
		char ch = 0; // to make compiler happy
		
		regex.append("[[^/]&&["); // so don't match '/'

		// A leading '^' is escaped, so it is a literal caret rather than a negation.
		if (charAt(index) == '^') {
			regex.append("\\^");                   // escape '^'
			++index;

		} else {
			
			index = processNegation(regex, index); // '!' negates the range

			// A '-' right after the opening bracket or '!' is a literal dash.
			if (charAt(index) == '-') {
				regex.append('-');
				++index;
			}
		}

		boolean haveFirst = false;
		first = 0; // to make compiler happy
		
		while (index < glob.length()) {
			
			ch = glob.charAt(index++);
			
			if (ch == '/') {
				throw new LocException(new LocMsg(PathVisitorMessages.INVALID_PATTERN, new Object[] { glob, index-1 }));
			}
			
			if (ch == ']') {
				break;
			}

			escapeInRange(regex, index, ch);
			
			if (ch != '-') {
				// single character
				haveFirst = true;
				first = ch;
				continue;
			}

			// A dash with no single character before it, as the second dash in "[a-c-e]", is an
			// invalid range.
			if (!haveFirst) {
				throw new LocException(new LocMsg(PathVisitorMessages.INVALID_RANGE, new Object[] { glob, index-1 }));
			}

			ch = charAt(index++);
			// A dash just before ']' stays literal, as in "[a-]"; the end of the glob leaves ch at
			// 0 and fails the check after the loop.
			if (ch == 0 || ch == ']') {
				break;
			}

			// Reversed ranges such as "[z-a]" are rejected.
			if (ch < first) {
				throw new LocException(new LocMsg(PathVisitorMessages.INVALID_RANGE, new Object[] { glob, index-3 /* to compensate increment of index in the loop */ }));
			}

			// a range
			regex.append(ch);
			haveFirst = false;
		}
		
		// Reached when the glob ends before a closing ']'.
		if (ch != ']') {
			throw new LocException(new LocMsg(PathVisitorMessages.INVALID_RANGE, new Object[] { glob, index-1 }));
		}

		regex.append("]]");                                                                                           
		
		return index;
	}
	
	/**
	 * Escapes '[' and '\' so they cannot open a nested class or an escape, and a doubled '&' so it
	 * cannot form the regex intersection operator.
	 */
	private void escapeInRange(StringBuilder regex, int index, char ch) {
		if (ch == '[' || ch == '\\' || (ch == '&' && charAt(index) == '&')) {
			regex.append('\\');
		}
		regex.append(ch);
	}
	
	private int processNegation(StringBuilder regex, int index) {
		if (charAt(index) == '!') {
			regex.append('^');
			++index;
		}
		return index;
	}
	
	/**
	 * Copies the escaped character literally: glob \* yields regex \*, and glob \a yields a; a
	 * trailing backslash throws.
	 */
	private int processBackslash(StringBuilder regex, int index /* startIndex */) {
		char ch = charAt(index++);
		if (ch == 0) {
			throw new LocException(new LocMsg(PathVisitorMessages.INVALID_PATTERN, new Object[] { glob, index-1 }));
		}
		if (RESERVED_SET_1.indexOf(ch) != -1) {
			regex.append('\\');
		}
		regex.append(ch);
		return index;
	}
	
	/**
	 * "**" becomes ".*", which crosses separators, while "*" becomes "[^/]*", which stays within
	 * one name; in "***" the first two stars form ".*" and the third "[^/]*".
	 */
	private int processStar(StringBuilder regex, int index) {
		if (charAt(index) == '*') {
			regex.append(".*");
			++index;
		} else {
			regex.append("[^/]*");
		}
		return index;
	}
	
	/**
	 * Outside a group, a comma is literal.
	 */
	private void processComma(StringBuilder regex, boolean inGroup) {
		if (inGroup) {
			regex.append(")|(?:");
		} else {
			regex.append(',');
		}
	}

	/**
	 * Matches exactly one character other than a separator.
	 */
	private void processQuestionMark(StringBuilder regex) {
		regex.append("[^/]");
	}
	
	private void processOther(StringBuilder regex, char c) {
		if (RESERVED_SET_2.indexOf(c) != -1) {
			regex.append('\\');
		}
		regex.append(c);
	}
	
	@Override
	protected Pattern getPattern() { return pattern; }
	
}
