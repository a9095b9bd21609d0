/*
 * Stand-in for com.ibm.spss.textanalytics.catbuilder.LinkReader of the text-analytics engine (com.ibm.spss.textanalytics, not served):
 * reads the links of a repository.
 */
package com.ibm.spss.textanalytics.catbuilder;

import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.StorageException;

public interface LinkReader {

	void open() throws StorageException;

	PagedResult<LinkInfo> getLinksPaged(GetLinksConfig config, int perPage, int pageNum) throws StorageException;

	void close();
}
