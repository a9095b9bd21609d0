package com.qualara.ae.client;

/**
 * One page of a list: its items, where it starts, how many it holds and how many the whole list holds.
 */
public class PagedResult<T> {

	private final T items;
	private final int start;
	private final int count;
	private final int total;

	public PagedResult(T items, int start, int count, int total) {
		this.items = items;
		this.start = start;
		this.count = count;
		this.total = total;
	}

	public T getItems() {
		return items;
	}

	public int getStart() {
		return start;
	}

	public int getCount() {
		return count;
	}

	public int getTotal() {
		return total;
	}
}
