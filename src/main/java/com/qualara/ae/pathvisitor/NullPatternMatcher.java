/*
 * Accepts every path and caps traversal at depth 1, the root folder's own entries.
 */
package com.qualara.ae.pathvisitor;

import com.qualara.utilities.path.Path;

class NullPatternMatcher implements PathMatcher {

	public boolean match(Path path) {
		return true;
	}
	
	public void initialize(Path root, String pattern) {
		// NOP
	}
	
	public int getDepth() {
		return 1;
	}

}
