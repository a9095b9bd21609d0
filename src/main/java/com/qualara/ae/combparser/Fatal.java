package com.qualara.ae.combparser;

import com.qualara.utilities.i18n.LocMsg;

/**
 * A failure that ends the parse: no alternative is tried after it.
 */
public class Fatal<T> extends Failure<T> {

	public Fatal(LocMsg msg, Input at) {
		super(msg, at);
	}
}
