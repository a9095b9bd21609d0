/*
 * Answers GET /ta/documentTextForTLTypes with the text from
 * RestDataDisplayHelpers.getDocumentTextForTLTypes, as a 200 JSON response. Its inputs are the
 * repository, the comma-separated userSelectedTypes list and the document index idoc. Errors come
 * back as JSON error responses: an ApiException keeps its localized message, and any other
 * exception maps to the unknown-error code.
 */
package com.qualara.ae.restdatadisplayapi.executors;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class GetDocumentTextForTLTypes implements DefaultRequestExecutor {

    private static GetDocumentTextForTLTypes THIS = new GetDocumentTextForTLTypes();
    private static final Logger log = Logger.getLogger(GetDocumentTextForTLTypes.class);
	
	@Override
	public RequestExecutor newInstance() {
		// Every dispatch reuses this instance, so the request has to come from RequestState.
		return THIS;
	}

	@Override
	public HTTPResponse execute() {
		HTTPRequest request = (HTTPRequest) RequestState.get().getValue();
		//url params
		String repositoryId = request.getParam("repository");
        String userSelected = request.getParam("userSelectedTypes");
        // A missing or non-numeric idoc makes parseInt throw NumberFormatException.
        int idoc = Integer.parseInt(request.getParam("idoc"));
        List<String> luserSelected = new ArrayList<>();
        if(userSelected != null && !userSelected.isEmpty()){
            // Only a non-empty value is split: "x,y" gives [x, y], and a trailing comma adds no
            // empty entry.
            luserSelected.addAll(Arrays.asList(userSelected.split(",")));
        }
		
		try {
			String result = RestDataDisplayHelpers.getDocumentTextForTLTypes(repositoryId, luserSelected, idoc);
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("Returning getDocumentTextForTLTypes: " + result);
			}
			return new JsonResponse(200, result);
		} catch (ApiException e) {
			return new JsonErrorResponse(e.getLocMsg(), request.getLocale());
		} catch (Exception e) {
			e.printStackTrace();
			return new JsonErrorResponse(ApplicationCode.UNKNOWN_ERROR, request.getLocale());
		}
	}

	@Override
	public DispatchRule[] getDispatchRules() {
		// With no wildcard, the rule matches only this exact path.
		return new DispatchRule[] { DispatchRule.rule("/ta/documentTextForTLTypes", HTTPMethod.GET) };
	}
}
