/*
 * Answers a GET on the users route with a JSON array of every user, each paired with the names of
 * the groups that list that user as a member. Membership is not looked up per user. Instead, the
 * full user list and the full group list are fetched once from the user management API and joined
 * in memory, so the work grows with users times total group members. Role permissions are checked
 * before any API call, and failures come back as JSON error responses.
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

import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetAllUsers implements DefaultRequestExecutor {
	private static GetAllUsers THIS = new GetAllUsers();
	private static final Logger log = LogManager.getLogger(GetAllUsers.class);
	
	public RequestExecutor newInstance() {
		return THIS;
	}
	
	public HTTPResponse execute() {
		HTTPRequest request = (HTTPRequest) RequestState.get().getValue();
		User user = request.getUser();
		try {
			// Nothing is read from the API unless this returns normally.
			ValidateRolePermissions.validate(user);
			
			LocalClientService service = (LocalClientService) ServiceRegistrar.get().getService(LocalClientService.class);
	        UserManagementApi api = service.getClient(user, request.getLocale()).getUserManagementApi();
	        
	        // get all users in the system
	        Collection<String> allUsers = api.getAllUsers();
	        
	        // get all user groups to check which group belongs to which
	        List<Tuple2<String, List<String>>> allGroups = api.getAllGroups();
	        
	        JsonWriter w = new JsonWriter(true);
	        
	        w.openArray();
	        // For users [alice,bob] and groups (admins,[alice]) and (staff,[alice,bob]), the
	        // output is
	        // [{"name":"alice","group":["admins","staff"]},{"name":"bob","group":["staff"]}]. A
	        // user in no group gets an empty group array.
	        for (Object obj: allUsers) { // for each user....
	        	
	        	w.openObject();
	        	
	        	w.field("name", (String) obj);
	        	w.field("group").openArray();

	        	// Only names from allUsers are written, so a group member missing from that list
	        	// never appears in the output.
	        	for (Object objGrp: allGroups) { // how of which group it is member
	        		Tuple2<String, List<String>> tup = (Tuple2<String, List<String>>) objGrp;
	        		
	        		List<String> members = tup._2();
	        		for(String sMember: members) {
	        			if (sMember.equals((String) obj)) {
	        				w.value(tup._1()); // add group name to JSon list
	        				// Stops scanning this group at the first match, so a name repeated in
	        				// one member list adds the group only once.
	        				break;
	        			}
	        		}
	        	}
	        	w.closeArray();

	        	w.closeObject();
	        }
	        
	        w.closeArray();

			return new JsonResponse(200, w.toString());
		} catch (LocException e) {
			if (log.isEnabled(Level.DEBUG)) {
				log.debug("Cannot get users information.");
			}
			return new JsonErrorResponse(e.getLocMsg(),request.getLocale());
		} catch (SessionException e) {
			if (log.isEnabled(Level.ERROR)) {
				log.error("Invalid permissions");
			}
			return new JsonErrorResponse(ApplicationCode.SECURITY_PERMISSION_REQUIRED,request.getLocale());
		} catch (Exception e) {
			if (log.isEnabled(Level.ERROR)) {
				log.error("Error occurred at Rest API: ", e);
			}
			return new JsonErrorResponse(ApplicationCode.UNKNOWN_ERROR,request.getLocale());
		}
	}

	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { 
			DispatchRule.rule("/usermanagement/users", HTTPMethod.GET) 
		};
	}
}
