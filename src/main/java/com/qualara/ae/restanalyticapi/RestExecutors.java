/*
 * Collects the analytic REST executors into one list for registration; each executor names the
 * routes it answers through its own dispatch rules.
 */
package com.qualara.ae.restanalyticapi;

import com.qualara.ae.rest.executor.RequestExecutor;
import com.qualara.ae.restanalyticapi.executors.CancelExecution;
import com.qualara.ae.restanalyticapi.executors.FeedRealTimeData;
import com.qualara.ae.restanalyticapi.executors.GetASLStream;
import com.qualara.ae.restanalyticapi.executors.GetAllExecutionStatuses;
import com.qualara.ae.restanalyticapi.executors.GetComponents;
import com.qualara.ae.restanalyticapi.executors.GetExecutionDetails;
import com.qualara.ae.restanalyticapi.executors.GetExecutionPushbacks;
import com.qualara.ae.restanalyticapi.executors.GetExecutionStatus;
import com.qualara.ae.restanalyticapi.executors.GetExecutionStatuses;
import com.qualara.ae.restanalyticapi.executors.MonitorExecution;
import com.qualara.ae.restanalyticapi.executors.RemoveHistoryItem;
import com.qualara.ae.restanalyticapi.executors.SubmitAslExecution;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytic executors: submit ASL, monitor, execution statuses and cancel, the components,
 * an execution's ASL, details and pushbacks, history removal, all users' statuses and real-time feeds.
 */
public class RestExecutors {

    /**
     * Private, so the class is used only through its static method.
     */
    private RestExecutors() {
    }

    /**
     * Each call builds a new mutable list of twelve newly constructed executors, so a caller may
     * add to or reorder its copy without affecting the lists other callers get.
     */
    public static List<RequestExecutor> getExecutors() {
        List<RequestExecutor> executors = new ArrayList<RequestExecutor>();
        // Entries keep the order they are added here, with submission first and the real-time feed
        // last, and the list holds one instance of each class.
        executors.add(new SubmitAslExecution());
        executors.add(new MonitorExecution());
        executors.add(new GetExecutionStatus());
        executors.add(new GetExecutionStatuses());
        executors.add(new CancelExecution());
        executors.add(new GetComponents());
        executors.add(new GetASLStream());
        executors.add(new GetExecutionDetails());
        executors.add(new GetExecutionPushbacks());
        executors.add(new RemoveHistoryItem());
        executors.add(new GetAllExecutionStatuses());
        executors.add(new FeedRealTimeData());
        return executors;
    }
}
