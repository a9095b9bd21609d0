/*
 * Stand-in for com.ibm.spss.textanalytics.PagedResult of the text-analytics engine (com.ibm.spss.textanalytics, not served): one page of a result.
 */
package com.ibm.spss.textanalytics;

public class PagedResult<T> {
}
