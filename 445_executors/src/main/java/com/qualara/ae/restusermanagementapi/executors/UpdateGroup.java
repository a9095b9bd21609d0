/*
 * Handles a PUT on the group route by reading a JSON array of group objects from the request body
 * and passing each group's name and user list to the user management API, scoped by the last
 * segment of the request URI. The caller's role permissions are checked first. The local client is
 * then looked up from the service registrar for that user and locale. Entries are applied one at a
 * time in array order, and any exception ends the loop and is turned into a JSON error response.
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
import com.qualara.ae.http.response.ResponseOK;
import com.qualara.ae.localclient.LocalHelper;
import com.qualara.ae.rest.DispatchRule;
import com.qualara.ae.rest.executor.DefaultRequestExecutor;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.restsecurityapi.executors.ValidateRolePermissions;
import com.qualara.ae.security.User;
import com.qualara.json.JArray;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.StringReader;
import java.util.ArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateGroup implements DefaultRequestExecutor {
    private static UpdateGroup THIS = new UpdateGroup();
    private static final Logger log = LogManager.getLogger(UpdateGroup.class);

    /**
     * Every call returns the same shared instance, so the executor keeps no per-request fields and
     * reads the current request from RequestState inside execute.
     */
    public RequestExecutor newInstance() {
        return THIS;
    }

    public HTTPResponse execute() {
        HTTPRequest request = (HTTPRequest) RequestState.get().getValue();
        User user = request.getUser();
        
        // The last segment of the URI, passed unchanged as the first argument of every updateGroup
        // call.
        String indexName = request.getUriAsPath().lastPartAsPath().toString();
        
        try {
            // Runs before the body is read or a client is obtained, so no group is touched unless
            // this returns normally.
            ValidateRolePermissions.validate(user);

            String body = request.getBodyAsString();

            // An empty body updates nothing but still yields ResponseOK.
            if (!body.isEmpty()) {
            	LocalClientService service = (LocalClientService) ServiceRegistrar.get().getService(LocalClientService.class);
                UserManagementApi api = service.getClient(user, request.getLocale()).getUserManagementApi();

                JsonDeflater deflater = new JsonDeflater();
                JArray groups = deflater.deflateArray(new StringReader(body));
                
                for (int i = 0; i < groups.getSize(); i ++) {
                	JObject group = groups.getObject(i);

                	String groupName = group.getString("name");
                	// An entry whose name fails validation is skipped without changing the
                	// outcome, which stays ResponseOK.
                	if (!LocalHelper.validateName(groupName)) {
                		/* FIXME: report an error back to the client app...*/
                		continue;
                	}
                    
                    JArray jaUsers = group.getArray("users");
	                ArrayList<String> strList = new ArrayList<String>();
	                // If the users array is missing, strList stays empty and the group is updated
	                // with no members. For example, {"name":"staff","users":["alice","bob"]} calls
	                // updateGroup(indexName, "staff", [alice, bob]).
	                for (int j = 0; jaUsers != null && j < jaUsers.getSize(); j++) {
	                	strList.add(jaUsers.getString(j));
                    }

	                api.updateGroup(indexName, groupName, strList);
                }
            }

            return new ResponseOK();
        } catch (LocException e) {
            if (log.isEnabled(Level.ERROR)) {
                log.error("Cannot update group.");
            }
            return new JsonErrorResponse(e.getLocMsg(),request.getLocale());
        } catch (SessionException e) {
            if (log.isEnabled(Level.ERROR)) {
                log.error("Invalid permissions");
            }
            return new JsonErrorResponse(ApplicationCode.SECURITY_PERMISSION_REQUIRED,request.getLocale());
        } catch (Exception e) {
            // Any other failure maps to UNKNOWN_ERROR and its stack trace is logged; groups
            // applied earlier in the loop stay applied.
            if (log.isEnabled(Level.ERROR)) {
                log.error("Error occurred at Rest API: ", e);
            }
            return new JsonErrorResponse(ApplicationCode.UNKNOWN_ERROR,request.getLocale());
        }
    }

    public DispatchRule[] getDispatchRules() {
        return new DispatchRule[] { 
        	DispatchRule.rule("/usermanagement/group/?", HTTPMethod.PUT)
        };
    }
}
