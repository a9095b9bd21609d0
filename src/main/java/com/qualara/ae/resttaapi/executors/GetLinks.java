/*
 * Serves GET /ta/links by reading query parameters, building an outgoing-link query for one source
 * term, fetching one page of matches through ResttaHelpers.getLinks and writing them as a JSON
 * array. The array's first object carries the paging figures and each later object describes one
 * link. newInstance hands out the one shared instance, and execute keeps all per-request data in
 * locals, taking the request from RequestState. An ApiException becomes a localized
 * JsonErrorResponse, and any other exception inside the try becomes UNKNOWN_ERROR.
 */
package com.qualara.ae.resttaapi.executors;

import com.ibm.spss.textanalytics.LinkType;
import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.catbuilder.GetLinksConfig;
import com.ibm.spss.textanalytics.catbuilder.LinkInfo;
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
import com.qualara.ae.resttaapi.ResttaHelpers;
import com.qualara.json.JsonWriter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class GetLinks implements DefaultRequestExecutor {
	
	/**
	 * Shared by every request through newInstance, so the class must hold no per-request fields.
	 */
	private static GetLinks THIS = new GetLinks();
	private final static Logger log = Logger.getLogger(GetLinks.class);

	@Override
	public RequestExecutor newInstance() {
		return THIS;
	}

	@Override
	public HTTPResponse execute() {
		HTTPRequest          request = (HTTPRequest)RequestState.get().getValue();
		String      repository       = request.getParam("repository");
		String              srcTerm  = request.getParam("srcTerm");
		String                stypes  = request.getParam("types");
		Set<String>          ltypes   = new HashSet<String>();
		// A missing or empty types parameter leaves the set empty, and the set collapses repeats,
		// so "a,b,a" gives {a,b}.
		if(stypes != null && !stypes.isEmpty())
			ltypes.addAll(Arrays.asList(stypes.split(",")));
		// These parses sit outside the try, so a missing or non-numeric pageNum, perPage or
		// ivalueThreshold throws NumberFormatException out of execute instead of producing a
		// JsonErrorResponse.
		int                 ipageNum  = Integer.parseInt(request.getParam("pageNum"));
		int                 iperPage  = Integer.parseInt(request.getParam("perPage"));
		int                ivalueThreshold = Integer.parseInt(request.getParam("ivalueThreshold"));
		String             slinktypes   = request.getParam("linktypes");
		Set<String> lslinktypes   = new HashSet<String>();		
		// Unlike types, linktypes is split with no null check, so a request without it fails here,
		// before the try.
		lslinktypes.addAll(Arrays.asList(slinktypes.split(",")));
		Set <LinkType> llinktypes= new HashSet<LinkType>();
		for (String slinkType: lslinktypes)
		{
			// Each distinct name is converted once through LinkType.valueOf, because the set has
			// already dropped duplicate names.
			LinkType linkType=LinkType.valueOf(slinkType);
			llinktypes.add(linkType);
		}
        JsonWriter writer = new JsonWriter(true);
		try {			
			// OUTGOING restricts results to links leaving srcTerm.
			GetLinksConfig config=new GetLinksConfig(GetLinksConfig.LinkDirection.OUTGOING,srcTerm);
			config.setLinkTypes(llinktypes);
			config.setTargetTermTypes(ltypes);
			config.setThreshold(ivalueThreshold);
			// Note the argument order: perPage comes before pageNum.
			PagedResult<LinkInfo> result = ResttaHelpers.getLinks(repository,config, iperPage, ipageNum);
			writer.openArray();
			// first element holds the paging information
			writer.openObject();
            writer.field("totalElem", result.getTotalElem());
            writer.field("pageNum", result.getPageNum());
            writer.field("perPage", result.getPerPage());
            writer.field("lastPage", result.getLastPage());
            writer.closeObject();
            for (LinkInfo linkInfo: result.getList())
            {
            	writer.openObject();
            	writer.field("src", linkInfo.getSourceTerm());
            	writer.field("srctype", linkInfo.getSourceType());
            	writer.field("trg", linkInfo.getTargetTerm());
               	writer.field("trgtype", linkInfo.getTargetType());
            	writer.field("type", linkInfo.getLinkType().toString());
            	writer.field("iVal", linkInfo.getiValue());
            	writer.field("nbD", linkInfo.getNbLinks());
            	writer.closeObject();
            }          
            writer.closeArray();
            // The guard avoids building the whole JSON string for the log when DEBUG is off.
            if(log.isEnabledFor(Level.DEBUG)){
            	log.debug("Returning links listing: " + writer.toString());
            }
		    return new JsonResponse(200,writer.toString());

		} catch (ApiException e) {
            // The error message is localized to the request's locale.
            return new JsonErrorResponse(e.getLocMsg(), request.getLocale());
		} catch(Exception e) {
            e.printStackTrace();
		    return new JsonErrorResponse(ApplicationCode.UNKNOWN_ERROR, request.getLocale());
		}
	}
	
	@Override
	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule("/ta/links", HTTPMethod.GET) };
	}

}
