/*
 * Matches only a path's last part, its file name, against a regular expression given with or
 * without the "regex:" prefix. The root is ignored and depth is 1, so only the root folder's own
 * files are tested.
 */
package com.qualara.ae.pathvisitor;

import com.qualara.utilities.path.Path;

import java.util.regex.Pattern;

class RegexPatternMatcher extends PathMatcherSupport {

	private Pattern pattern = null;
	
	static final String PREFIX = "regex:";
	
	@Override
	protected Pattern getPattern() { return pattern; }
	
	public void initialize(Path root, String pattern) {
		if (pattern.startsWith(PREFIX)) {
			pattern = pattern.substring( PREFIX.length() );
		}
		this.pattern = Pattern.compile(pattern);
	}

	public int getDepth() {
		return 1;
	}
	
	protected String normalize(Path path) {
		return path.lastPart().toString();
	}
	
}
