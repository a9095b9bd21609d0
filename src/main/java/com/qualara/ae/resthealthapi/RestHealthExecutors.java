package com.qualara.ae.resthealthapi;

import com.qualara.ae.rest.executor.RequestExecutor;

import java.util.Collections;
import java.util.List;

/**
 * The executors of this REST family: the sources hold none of them, so the list is empty.
 */
public class RestHealthExecutors {

    private RestHealthExecutors() {
    }

    public static List<RequestExecutor> getExecutors() {
        return Collections.emptyList();
    }
}
