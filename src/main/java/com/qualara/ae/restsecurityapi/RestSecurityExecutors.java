/*
 * Builds, on each call, a new fixed-size list of the three security executors; Arrays.asList
 * rejects add and remove on it.
 */
package com.qualara.ae.restsecurityapi;

import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.restsecurityapi.executors.GetUserRoles;
import com.qualara.ae.restsecurityapi.executors.Login;
import com.qualara.ae.restsecurityapi.executors.Logout;

import java.util.Arrays;
import java.util.List;

/**
 * The security executors: log in, log out, a user's roles.
 */
public class RestSecurityExecutors {

    private RestSecurityExecutors() {
    }

    public static List<RequestExecutor> getExecutors() {
        // The explicit type argument makes the list a List of RequestExecutor rather than of the
        // three concrete classes.
        return Arrays.<RequestExecutor>asList(new Login(), new Logout(), new GetUserRoles());
    }
}
