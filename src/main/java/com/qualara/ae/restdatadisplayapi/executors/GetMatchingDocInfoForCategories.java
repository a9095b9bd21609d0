/*
 * Serves one route of the shared matching-documents handler. The base class reads the repository
 * and paging values, splits userSelectedCatUIDs on commas and writes the JSON. This subclass only
 * supplies the lookup for one page of results.
 */
package com.qualara.ae.restdatadisplayapi.executors;

import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.datadisplay.DataDisplayAPI;
import com.ibm.spss.textanalytics.datadisplay.DocInfoWithCats;
import com.qualara.ae.http.HTTPRequest;

import java.util.List;

/**
 * GET /ta/matchingDocInfoForCategories: the documents of a repository matching the selected categories, one page of them.
 */
public class GetMatchingDocInfoForCategories extends MatchingDocInfoExecutor {

	public GetMatchingDocInfoForCategories() {
		super("userSelectedCatUIDs", "/ta/matchingDocInfoForCategories");
	}

	@Override
	PagedResult<DocInfoWithCats> page(HTTPRequest request, String repositoryId, List<String> selected, int pageNum,
			int perPage) throws Exception {
		// The request argument is not read here, and a new default config is built for each
		// lookup.
		return RestDataDisplayHelpers.getMatchingDocInfoForCategories(repositoryId,
				new DataDisplayAPI.DataDisplayConfig(), selected, pageNum, perPage);
	}
}
