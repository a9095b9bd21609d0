package com.qualara.ae.restdatadisplayapi.executors;

import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.datadisplay.DataDisplayAPI;
import com.ibm.spss.textanalytics.datadisplay.DocInfoWithCats;
import com.qualara.ae.http.HTTPRequest;

import java.util.List;

/**
 * GET /ta/matchingDocInfoForDescriptors: the documents of a repository matching the selected descriptors of a category, one page of them.
 */
public class GetMatchingDocInfoForDescriptors extends MatchingDocInfoExecutor {

	public GetMatchingDocInfoForDescriptors() {
		super("userSelectedDescriptors", "/ta/matchingDocInfoForDescriptors");
	}

	@Override
	PagedResult<DocInfoWithCats> page(HTTPRequest request, String repositoryId, List<String> selected, int pageNum,
			int perPage) throws Exception {
		return RestDataDisplayHelpers.getMatchingDocInfoForDescriptors(repositoryId,
				new DataDisplayAPI.DataDisplayConfig(), request.getParam("category"), selected, pageNum, perPage);
	}
}
