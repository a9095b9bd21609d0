/*
 * Answers a GET for a named user's roles as a JSON array of role names. The target name comes from
 * the last path segment. The roles of both the target and the caller are looked up through the
 * security client. The caller may see the list if they hold an ADMIN role, or if they ask about
 * themselves and send the internal flag. Localized errors become localized JSON errors, and any
 * other failure becomes a generic unknown error.
 */
package com.qualara.ae.restsecurityapi.executors;

import com.qualara.ae.client.SecurityApi;
import com.qualara.ae.client.meta.Principal;
import com.qualara.ae.client.meta.PrincipalKind;
import com.qualara.ae.client.meta.RoleInfo;
import com.qualara.ae.client.service.LocalClientService;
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
import com.qualara.ae.security.User;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Collection;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetUserRoles implements DefaultRequestExecutor {

	/**
	 * Shared instance handed out by newInstance; the class has no instance fields, so one object
	 * can serve every request.
	 */
	private static GetUserRoles THIS = new GetUserRoles();

	private static final Logger log = LogManager.getLogger(GetUserRoles.class);

	public GetUserRoles() {
	}

	@Override
	public HTTPResponse execute() {

		HTTPRequest request = ((HTTPRequest) RequestState.get().getValue());
		User user = request.getUser();
		// For the path /security/user/roles/bob this yields "bob", the user whose roles are
		// returned.
		String userName = request.getUriAsPath().lastPartAsPath().toString();
		// The header wins when present; otherwise the query or form parameter is used, and only
		// whether the result is null matters below.
		String internal_flag = request.getHeader("internalflag") == null ? request.getParam("internalflag")
				: request.getHeader("internalflag");
		try {
			
			
			LocalClientService serv = (LocalClientService) ServiceRegistrar.get().getService(
					LocalClientService.class);
			// The client is opened as the calling user in the request's locale, so the lookups run
			// with the caller's rights.
			SecurityApi localApi = serv.getClient(user,request.getLocale()).getSecurityApi();
			Collection<RoleInfo> roles = localApi.getRoles(new Principal(userName, PrincipalKind.USER));
			// The caller's own roles are fetched separately so the admin test is about who asks,
			// not about who is asked for.
			Collection<RoleInfo> roles_user = localApi.getRoles(new Principal(user.getName(), PrincipalKind.USER));
			// The role name is compared without regard to case, so "admin" or "Admin" also counts.
			boolean isAdmin = roles_user.stream().anyMatch(role -> "ADMIN".equalsIgnoreCase(role.getName()));

			// If bob is not an admin, a request for bob's roles succeeds only with the internal
			// flag. A request for alice is refused with 403 whether or not the flag is sent.
			if (!isAdmin && (internal_flag == null || !userName.equals(user.getName()))) {
				return new JsonResponse(403, "This user doesn't have the permission to perform this operation");
			}
			// Writes a flat JSON array with one string per role, in the order the security API
			// returned them.
			JsonWriter writer = new JsonWriter(true);
			writer.openArray();
			for (RoleInfo role : roles) {
				writer.value(role.getName());
			}

			writer.closeArray();
			return new JsonResponse(200, writer.toString());

		} catch (LocException e) {
			if (log.isEnabled(Level.DEBUG))
				log.debug("Cannot get role information");
			// The exception's localized message goes back to the client in the request's locale.
			return new JsonErrorResponse(e.getLocMsg(), request.getLocale());
		} catch (Exception e) {
			if (log.isEnabled(Level.ERROR))
				log.error("Error occurred at Rest API: ", e);
			return new JsonErrorResponse(ApplicationCode.UNKNOWN_ERROR, request.getLocale());
		}
	}

	@Override
	public RequestExecutor newInstance() {
		return THIS;
	}

	@Override
	public DispatchRule[] getDispatchRules() {
		// Matches GET on /security/user/roles followed by a single path segment.
		return new DispatchRule[] { DispatchRule.rule("/security/user/roles/?", HTTPMethod.GET) };
	}
}
