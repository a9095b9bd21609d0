/*
 * Handles a PUT on the user route by reading a JSON array of user entries from the body. For each
 * entry, it passes the name, password, group additions and group removals to the user management
 * API, scoped by the last URI segment. Entries whose changePass flag is true are collected. Once
 * all entries are applied, the session store is swept using that list. Role permissions are
 * checked first, and failures become JSON error responses.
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
import com.qualara.ae.http.session.HTTPSession;
import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.http.session.SessionStoreProvider;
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
import java.util.Iterator;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateUser implements DefaultRequestExecutor {
    private static UpdateUser THIS = new UpdateUser();
    private static final Logger log = LogManager.getLogger(UpdateUser.class);

    /**
     * Shared singleton; request-specific values, such as the password-change list, are locals of
     * execute.
     */
    public RequestExecutor newInstance() {
        return THIS;
    }

    public HTTPResponse execute() {
        HTTPRequest request = (HTTPRequest) RequestState.get().getValue();
        User user = request.getUser();
        
        // The last URI segment, passed as the first argument of every updateUser call.
        String indexName = request.getUriAsPath().lastPartAsPath().toString();

        /* maintain list of user to whom password changed */ 
        ArrayList<String> pwdChangeUser = new ArrayList<String>();
                
        try {
            ValidateRolePermissions.validate(user);

            String body = request.getBodyAsString();

            // An empty body applies no updates and leaves the password-change list empty, so the
            // sweep is skipped and ResponseOK is still returned.
            if (!body.isEmpty()) {
            	LocalClientService service = (LocalClientService) ServiceRegistrar.get().getService(LocalClientService.class);
                UserManagementApi api = service.getClient(user, request.getLocale()).getUserManagementApi();

                JsonDeflater deflater = new JsonDeflater();
                JArray jaUsers = deflater.deflateArray(new StringReader(body));
                
                for (int i = 0; i < jaUsers.getSize(); i ++) {
                	JObject jUser = jaUsers.getObject(i);

                	String userName = jUser.getString("name");
                    // An entry that fails name validation is skipped before any of its other
                    // fields are read, so it is never added to the password-change list.
                    if (!LocalHelper.validateName(userName)) {
                    	/* FIXME: report an error back to the client app...*/
                    	continue;
                    }
                    
                    String password = jUser.getString("password");
                    
                    
                    // The entry's addGroups and delGroups arrays are copied into lists. For
                    // example,
                    // {"name":"bob","password":"p","addGroups":["staff"],"delGroups":[],"changePass":true}
                    // calls updateUser(indexName, "bob", "p", [staff], []) and queues bob for the
                    // sweep.
                    JArray jaGroups = jUser.getArray("addGroups");
	                ArrayList<String> addGroups = new ArrayList<String>();
	                for (int j = 0; j < jaGroups.getSize(); j++) {
	                	addGroups.add(jaGroups.getString(j));
                    }

                    JArray jaGroupsDel = jUser.getArray("delGroups");
                    ArrayList<String> delGroups = new ArrayList<String>();
                    for (int j = 0; j < jaGroupsDel.getSize(); j++) {
                    	delGroups.add(jaGroupsDel.getString(j));
                    }
                    
                    api.updateUser(indexName, userName, password, addGroups, delGroups);
                    
                    // Read only after updateUser returns, so a user is queued only when its update
                    // went through; a null flag counts as false.
                    Boolean isPassChanged = jUser.getBoolean("changePass");
                    if(isPassChanged != null && isPassChanged == true) {
                        pwdChangeUser.add(jUser.getString("name"));
                    }
                }
            }
                        
                       
            // performing session cleanup after password changes
            if(pwdChangeUser.size() > 0) {
                // getting session for which password changing request generated.
                HTTPSession pwdChangingSession = ((HTTPRequest) RequestState.get().getValue()).getSession();
                // When getServiceOrNull finds no store, the sweep is skipped and the response is
                // still OK.
                SessionStoreProvider store = (SessionStoreProvider) ServiceRegistrar.get().getServiceOrNull(SessionStoreProvider.class);
                if (store != null) {
                    store.countdown();
                    // Sessions are walked through the store's own iterator so that matching ones
                    // can be removed in place during the walk.
                    Iterator<HTTPSession> it = store.sessionsIterable().iterator();
                        while (it.hasNext()) {
                            HTTPSession activeSession = (HTTPSession) it.next();
                            boolean expired = SessionManager.get().expired(activeSession);
                            User activeUser = activeSession.getUser();
                            
                            // session of changing password user will not be removed
                            if(! pwdChangingSession.equals(activeSession) && (expired || pwdChangeUser.contains(activeUser.getName()))) {
                                // This branch is reached for every session except the caller's own
                                // that is either expired or belongs to a user whose password
                                // changed. For example, changing bob's password drops bob's other
                                // sessions and every expired session, but keeps the session making
                                // this request.
                                // The session is terminated (its listeners told) before it
                                // leaves the store through the iterator.
                                SessionManager.get().terminateSession(activeSession.getSessionId());
                                it.remove();
                            }
                        }
                }
            }
            
            // Reached after the sweep. An exception in a later entry skips the sweep, even though
            // earlier entries were already applied.
            return new ResponseOK();
        } catch (LocException e) {
            // Unlike the read-only executors in this package, a LocException here is logged at
            // error level.
            if (log.isEnabled(Level.ERROR)) {
                log.error("Cannot update user.");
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
        	DispatchRule.rule("/usermanagement/user/?", HTTPMethod.PUT)
        };
    }
}
