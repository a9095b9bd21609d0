/*
 * Answers a GET on the groups route with a JSON array listing each group the user management API
 * reports, with its name and its member names. Role permissions are checked first. The local
 * client is then fetched for the calling user and locale. The (name, members) pairs are written
 * out in the order the API returns them, and failures become JSON error responses instead of being
 * thrown.
 */
package com.qualara.ae.restusermanagementapi.executors;

import com.qualara.ae.client.UserManagementApi;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.http.HTTPMethod;
import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.HTTPResponse;
import com.qualara.ae.http.exception.SessionException;
import com.qualara.ae.http.requeststate.RequestState;
import com.qualara.ae.http.response.JsonErrorResponse;
import com.qualara.ae.http.response.JsonResponse;
import com.qualara.ae.rest.DispatchRule;
import com.qualara.ae.rest.executor.DefaultRequestExecutor;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.restsecurityapi.executors.ValidateRolePermissions;
import com.qualara.ae.security.User;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetAllGroups implements DefaultRequestExecutor {
	private static GetAllGroups THIS = new GetAllGroups();
	private static final Logger log = LogManager.getLogger(GetAllGroups.class);

	/**
	 * Returns the shared singleton; per-request data comes from RequestState, never from fields.
	 */
	public RequestExecutor newInstance() {
		return THIS;
	}

	public HTTPResponse execute() {
		HTTPRequest request = (HTTPRequest) RequestState.get().getValue();
		User user = request.getUser();
		try {
			ValidateRolePermissions.validate(user);

			LocalClientService service = (LocalClientService) ServiceRegistrar.get().getService(LocalClientService.class);
	        UserManagementApi api = service.getClient(user, request.getLocale()).getUserManagementApi();

	        // Each tuple holds a group name in _1 and that group's member names in _2.
	        List<Tuple2<String, List<String>>> result = api.getAllGroups();

	        JsonWriter w = new JsonWriter(true);
	        // Given the pairs (admins,[alice]) and (staff,[alice,bob]), the writer produces
	        // [{"name":"admins","members":["alice"]},{"name":"staff","members":["alice","bob"]}].
	        // An empty result gives [].
	        w.openArray();

	        for (Object obj: result) {
	        	Tuple2<String, List<String>> tup = (Tuple2<String, List<String>>) obj;
	        	
	        	w.openObject();
	        	w.field("name", tup._1());
	        	w.field("members").openArray();
	        	
	        	List<String> members = tup._2();
	        	for (String member: members) {
	        		w.value(member);
	        	}
	        	
	        	// Closes the members array before its group object; the open and close calls must
	        	// stay paired in this nesting order.
	        	w.closeArray();
	        	w.closeObject();
	        }
	        w.closeArray();
	
			return new JsonResponse(200, w.toString());
		} catch (LocException e) {
			// Unlike the permission and unknown-error cases, a LocException is logged only at
			// debug level.
			if (log.isEnabled(Level.DEBUG)) {
				log.debug("Cannot get groups information.");
			}
			return new JsonErrorResponse(e.getLocMsg(), request.getLocale());
		} catch (SessionException e) {
			if (log.isEnabled(Level.ERROR)) {
				log.error("Invalid permissions");
			}
			return new JsonErrorResponse(ApplicationCode.SECURITY_PERMISSION_REQUIRED, request.getLocale());
		} catch (Exception e) {
			if (log.isEnabled(Level.ERROR)) {
				log.error("Error occurred at Rest API: ", e);
			}
			return new JsonErrorResponse(ApplicationCode.UNKNOWN_ERROR, request.getLocale());
		}
	}

	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { 
			DispatchRule.rule("/usermanagement/groups", HTTPMethod.GET) 
		};
	}
}
