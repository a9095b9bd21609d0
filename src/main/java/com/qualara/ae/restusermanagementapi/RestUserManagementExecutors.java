/*
 * Builds, on each call, a fixed-size list of seven fresh user and group executors. Arrays.asList
 * gives a list that cannot grow or shrink, so adding to it throws UnsupportedOperationException.
 */
package com.qualara.ae.restusermanagementapi;

import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.restusermanagementapi.executors.CreateGroup;
import com.qualara.ae.restusermanagementapi.executors.GetAllGroups;
import com.qualara.ae.restusermanagementapi.executors.GetAllUsers;
import com.qualara.ae.restusermanagementapi.executors.GetGroup;
import com.qualara.ae.restusermanagementapi.executors.GetUser;
import com.qualara.ae.restusermanagementapi.executors.UpdateGroup;
import com.qualara.ae.restusermanagementapi.executors.UpdateUser;

import java.util.Arrays;
import java.util.List;

/**
 * The user management executors: list and read users and groups, create and update groups,
 * update users.
 */
public class RestUserManagementExecutors {

    /**
     * The private constructor leaves the static getExecutors as the only way to use this class.
     */
    private RestUserManagementExecutors() {
    }

    public static List<RequestExecutor> getExecutors() {
        // A new executor reaches callers only once it is added to this call, and each call creates
        // new instances.
        return Arrays.<RequestExecutor>asList(new GetAllUsers(), new GetAllGroups(), new GetUser(), new GetGroup(),
                new CreateGroup(), new UpdateGroup(), new UpdateUser());
    }
}
