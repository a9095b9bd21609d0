/*
 * Plugs the term lookup into the shared matching-documents handler. That handler reads the paging
 * values and the comma-split userSelectedTerms before it calls page.
 */
package com.qualara.ae.restdatadisplayapi.executors;

import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.datadisplay.DataDisplayAPI;
import com.ibm.spss.textanalytics.datadisplay.DocInfoWithCats;
import com.qualara.ae.http.HTTPRequest;

import java.util.List;

/**
 * GET /ta/matchingDocInfoForTerms: the documents of a repository matching the selected terms, one page of them.
 */
public class GetMatchingDocInfoForTerms extends MatchingDocInfoExecutor {

	public GetMatchingDocInfoForTerms() {
		// GetMatchingDocInfoForTLTerms reads the same userSelectedTerms parameter, so only the
		// route tells the two apart.
		super("userSelectedTerms", "/ta/matchingDocInfoForTerms");
	}

	@Override
	PagedResult<DocInfoWithCats> page(HTTPRequest request, String repositoryId, List<String> selected, int pageNum,
			int perPage) throws Exception {
		// The request argument is not read, and a new default config goes with each lookup.
		return RestDataDisplayHelpers.getMatchingDocInfoForTerms(repositoryId,
				new DataDisplayAPI.DataDisplayConfig(), selected, pageNum, perPage);
	}
}
