package com.qualara.ae.client;

/**
 * A window of a list: count items from index start.
 */
public class Page {

	private final int start;
	private final int count;

	public Page(int start, int count) {
		this.start = start;
		this.count = count;
	}

	public int getStart() {
		return start;
	}

	public int getCount() {
		return count;
	}

	/** Whether the item at that index of the whole list falls on this page. */
	public boolean inPage(int index) {
		return index >= start && (long) index < (long) start + count;
	}
}
