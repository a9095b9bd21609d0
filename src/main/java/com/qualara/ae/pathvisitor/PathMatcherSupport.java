/*
 * Matches a path by requiring the subclass's pattern to match the whole of the subclass's string
 * form of that path.
 */
package com.qualara.ae.pathvisitor;

import com.qualara.utilities.path.Path;

import java.util.regex.Pattern;

abstract class PathMatcherSupport implements PathMatcher {

	public boolean match(Path path) {
		
		return getPattern().matcher( normalize(path) ).matches();
	}

	protected abstract String normalize(Path path);
	
	protected abstract Pattern getPattern();
	
}
