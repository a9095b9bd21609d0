/*
 * Returns the permission names of the already authenticated user as a JSON array. It also ties
 * into nonce generation through NonceGenerateExecutor. The request's user is read, their
 * permission names are collected, and generateJsonResponse decides between a 403 and a 200 with
 * the list. The outcome depends on whether the internal flag was sent as a header or parameter,
 * and on whether the user holds MANAGE.ANY.CONSUMER.
 */
package com.qualara.ae.restsecurityapi.executors;

import com.qualara.ae.http.HTTPMethod;
import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.HTTPResponse;
import com.qualara.ae.http.requeststate.RequestState;
import com.qualara.ae.http.response.JsonResponse;
import com.qualara.ae.rest.DispatchRule;
import com.qualara.ae.rest.executor.DefaultRequestExecutor;
import com.qualara.ae.rest.executor.NonceGenerateExecutor;
import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.security.Permission;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.User;
import com.qualara.json.JsonWriter;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Login implements DefaultRequestExecutor, NonceGenerateExecutor {

	private static final Logger log = LogManager.getLogger(Login.class);

	@Override
	public HTTPResponse execute() {
		// The dispatcher has already authenticated the request, so getUser is expected to return
		// the logged-in user here.
		HTTPRequest req = ((HTTPRequest) RequestState.get().getValue());
		User user = req.getUser();

		if (log.isEnabled(Level.DEBUG)) {
			log.debug("User: " + user.getName() + " authenticated successfully");
		}

		// The header takes precedence over the parameter of the same name; only null versus
		// non-null is used.
		String internal_flag = req.getHeader("internalflag") == null ? req.getParam("internalflag") : req
				.getHeader("internalflag");

		Permissions permissions = user.getPermissions();
		// Only the permission names are kept, in the order the permissions object iterates them.
		Collection<String> perms = new ArrayList<String>();
		for (Permission permission : permissions) {
			perms.add(permission.getName());
		}

		return generateJsonResponse(perms, internal_flag);
	}

	@Override
	public RequestExecutor newInstance() {
		// Returns itself rather than a fresh object, so one instance serves all requests.
		return this;
	}

	/**
	 * True makes the dispatcher require credentials before execute runs, which is what the
	 * "authenticated successfully" log relies on.
	 */
	public boolean needsAuthentication() {
		return true;
	}

	public DispatchRule[] getDispatchRules() {
		return new DispatchRule[] { DispatchRule.rule("/security/login/*", HTTPMethod.GET) };
	}

	private HTTPResponse generateJsonResponse(Collection<String> permissions, String internal_flag) {

		// With the internal flag, any authenticated user gets their list. Without it, a user
		// holding only READ.X gets 403, while one holding MANAGE.ANY.CONSUMER gets the full list.
		if (internal_flag == null && !permissions.contains("MANAGE.ANY.CONSUMER")) {
			return new JsonResponse(403, "This user doesn't have the permission to perform this operation");
		}

		JsonWriter writer = new JsonWriter(true);
		writer.openArray();
		for (String permission : permissions) {
			writer.value(permission);
		}
		writer.closeArray();
		return new JsonResponse(200, writer.toString());
	}

}
