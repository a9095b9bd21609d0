package com.qualara.ae.restanalyticapi;

import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.restanalyticapi.executors.CancelExecution;
import com.qualara.ae.restanalyticapi.executors.GetExecutionStatus;
import com.qualara.ae.restanalyticapi.executors.GetExecutionStatuses;
import com.qualara.ae.restanalyticapi.executors.MonitorExecution;
import com.qualara.ae.restanalyticapi.executors.SubmitAslExecution;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytic executors: submit ASL, monitor, execution statuses and cancel.
 */
public class RestExecutors {

    private RestExecutors() {
    }

    public static List<RequestExecutor> getExecutors() {
        List<RequestExecutor> executors = new ArrayList<RequestExecutor>();
        executors.add(new SubmitAslExecution());
        executors.add(new MonitorExecution());
        executors.add(new GetExecutionStatus());
        executors.add(new GetExecutionStatuses());
        executors.add(new CancelExecution());
        return executors;
    }
}
