/*
 * Turns a GET carrying a repository, a comma-separated selection and two paging numbers into one
 * JSON array. execute does the parsing, the output and the error mapping. A subclass fixes the
 * selection parameter and the route at construction and answers page, the only step that differs.
 * One object serves every request, so per-request values live only in locals.
 */
package com.qualara.ae.restdatadisplayapi.executors;

import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.datadisplay.DocInfoWithCats;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.http.HTTPMethod;
import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.HTTPResponse;
import com.qualara.ae.http.requeststate.RequestState;
import com.qualara.ae.http.response.JsonErrorResponse;
import com.qualara.ae.http.response.JsonResponse;
import com.qualara.ae.rest.DispatchRule;
import com.qualara.ae.rest.executor.DefaultRequestExecutor;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.json.JsonWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GET /ta/matchingDocInfoFor...: the documents of a repository matching the user's selection, one page of
 * them: first the paging, then one {docId, cats} per document. Subclasses name the selection parameter and the
 * route, and ask the data display for the page.
 */
abstract class MatchingDocInfoExecutor implements DefaultRequestExecutor {

	private final String selectionParam;
	private final String route;

	MatchingDocInfoExecutor(String selectionParam, String route) {
		this.selectionParam = selectionParam;
		this.route = route;
	}

	@Override
	public RequestExecutor newInstance() {
		// The object's only fields are the two final strings set at construction, so handing out
		// the same object keeps no request state on it.
		return this;
	}

	abstract PagedResult<DocInfoWithCats> page(HTTPRequest request, String repositoryId, List<String> selected,
			int pageNum, int perPage) throws Exception;

	@Override
	public HTTPResponse execute() {
		HTTPRequest request = (HTTPRequest) RequestState.get().getValue();
		String repositoryId = request.getParam("repository");
		String selected = request.getParam(selectionParam);
		// pageNum and perPage are required; a missing or non-numeric value throws
		// NumberFormatException here, before the try, so it is not mapped to a JSON error.
		int pageNum = Integer.parseInt(request.getParam("pageNum"));
		int perPage = Integer.parseInt(request.getParam("perPage"));
		List<String> lselected = new ArrayList<>();
		// An absent or empty selection gives an empty list.
		if (selected != null && !selected.isEmpty()) {
			lselected.addAll(Arrays.asList(selected.split(",")));
		}
		try {
			PagedResult<DocInfoWithCats> result = page(request, repositoryId, lselected, pageNum, perPage);
			JsonWriter writer = new JsonWriter(true);
			writer.openArray();
			// The first array element is the paging header, and the document objects follow it.
			writer.openObject();
			writer.field("totalElem", result.getTotalElem());
			writer.field("pageNum", result.getPageNum());
			writer.field("perPage", result.getPerPage());
			writer.field("lastPage", result.getLastPage());
			writer.closeObject();
			for (DocInfoWithCats doc : result.getList()) {
				writer.openObject();
				writer.field("docId", doc.getDocId());
				// A document in categories x and y gets cats "x,y", and one with no categories
				// gets an empty string.
				writer.field("cats", String.join(",", doc.getCategories()));
				writer.closeObject();
			}
			writer.closeArray();
			return new JsonResponse(200, writer.toString());
		} catch (ApiException e) {
			// ApiException is caught first so its localized message reaches the client; any other
			// failure from page or from writing maps to UNKNOWN_ERROR.
			return new JsonErrorResponse(e.getLocMsg(), request.getLocale());
		} catch (Exception e) {
			e.printStackTrace();
			return new JsonErrorResponse(ApplicationCode.UNKNOWN_ERROR, request.getLocale());
		}
	}

	@Override
	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule(route, HTTPMethod.GET) };
	}
}
