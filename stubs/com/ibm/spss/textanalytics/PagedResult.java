/*
 * Stand-in for com.ibm.spss.textanalytics.PagedResult of the text-analytics engine (not served): one
 * page of a result, with its paging.
 */
package com.ibm.spss.textanalytics;

import java.util.List;

public class PagedResult<T> {

	private final List<T> list;
	private final int totalElem;
	private final int pageNum;
	private final int perPage;
	private final int lastPage;

	public PagedResult(List<T> list, int totalElem, int pageNum, int perPage, int lastPage) {
		this.list = list;
		this.totalElem = totalElem;
		this.pageNum = pageNum;
		this.perPage = perPage;
		this.lastPage = lastPage;
	}

	public List<T> getList() {
		return list;
	}

	public int getTotalElem() {
		return totalElem;
	}

	public int getPageNum() {
		return pageNum;
	}

	public int getPerPage() {
		return perPage;
	}

	public int getLastPage() {
		return lastPage;
	}
}
