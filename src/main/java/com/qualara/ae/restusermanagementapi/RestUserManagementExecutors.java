package com.qualara.ae.restusermanagementapi;

import com.qualara.ae.rest.executor.RequestExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The executors of this REST family.
 */
public class RestUserManagementExecutors {

    private RestUserManagementExecutors() {
    }

    public static List<RequestExecutor> getExecutors() {
        List<RequestExecutor> executors = new ArrayList<RequestExecutor>();
        return executors;
    }
}
