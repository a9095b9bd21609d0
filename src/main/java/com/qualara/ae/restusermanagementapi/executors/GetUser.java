/*
 * Answers a GET on a single user route with a JSON object holding the user's name and the names
 * the API returns for that user, which are written under groups. The user is named by the last
 * segment of the URI. After the role permission check, the local client for the calling user and
 * locale is queried and the result is written with a JsonWriter. Any failure becomes a JSON error
 * response.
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
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Collection;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetUser implements DefaultRequestExecutor {
	private static GetUser THIS = new GetUser();
	private static final Logger log = LogManager.getLogger(GetUser.class);

	public RequestExecutor newInstance() {
		return THIS;
	}

	public HTTPResponse execute() {
		HTTPRequest request = (HTTPRequest) RequestState.get().getValue();
		User user = request.getUser();
		
        // Taken before the try block so that the LocException handler can include it in its debug
        // message.
        String userName = request.getUriAsPath().lastPart(); // User name from URI
        
		try {
			ValidateRolePermissions.validate(user);
			
			LocalClientService service = (LocalClientService) ServiceRegistrar.get().getService(LocalClientService.class);
	        UserManagementApi api = service.getClient(user, request.getLocale()).getUserManagementApi();
	        
	        Collection<String> result = api.getUser(userName);

	        JsonWriter w = new JsonWriter(true);
	        
	        w.openObject();
	        
	        // A null result writes {} with status 200, while an empty collection writes the name
	        // with "groups":[]. For example, user alice with result [admins, staff] gives
	        // {"name":"alice","groups":["admins","staff"]}.
	        if (result != null) {
	        	w.field("name", userName);
	        	w.field("groups").openArray();
	        	
	        	if (result.size() > 0) {
			        for (Object obj: result) {
				        w.value((String) obj);
			        }
	        	}

	        	// Closes the groups array within the null branch so that it pairs with its open;
	        	// the outer object is closed in both cases.
	        	w.closeArray();
	        }
	        w.closeObject();
			
			return new JsonResponse(200, w.toString());
		} catch (LocException e) {
			if (log.isEnabled(Level.DEBUG)) {
				log.debug("Cannot get user information: " + userName);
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
			DispatchRule.rule("/usermanagement/user/?", HTTPMethod.GET) 
		};
	}
}
