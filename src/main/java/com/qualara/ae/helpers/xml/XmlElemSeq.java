/*
 * Keeps its own copy of the list it was built with, so later changes to the caller's list do not
 * show through size or iteration.
 */
package com.qualara.ae.helpers.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Elements in document order.
 */
public class XmlElemSeq implements Iterable<XmlElem> {

	private final List<XmlElem> elems;

	XmlElemSeq(List<XmlElem> elems) {
		this.elems = new ArrayList<XmlElem>(elems);
	}

	public int size() {
		return elems.size();
	}

	public Iterator<XmlElem> iterator() {
		return elems.iterator();
	}
}
