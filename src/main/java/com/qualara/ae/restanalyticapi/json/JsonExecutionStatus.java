/*
 * Serializes execution statuses for HTTP answers and shares its results writer with the pushed
 * messages. Every status is wrapped as an object holding one status object, and the collection
 * form repeats that wrapper for each element inside an array.
 */
package com.qualara.ae.restanalyticapi.json;

import com.qualara.ae.client.meta.ExecutionResult;
import com.qualara.ae.client.meta.ExecutionResults;
import com.qualara.ae.client.meta.ExecutionStatus;
import com.qualara.ae.client.meta.ExtendedExecutionStatus;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.path.Path;

import java.util.Collection;

/**
 * The JSON form of an execution's status, as the remote client reads it:
 * {@code {"status":{"code","executionId","message","explain","description","project","startTime",
 * "endTime","messageCode","percent","results":[{"uri","name"}], ...}}}.
 */
public final class JsonExecutionStatus {

    /**
     * Private, so the class is used only through its static methods.
     */
    private JsonExecutionStatus() {
    }

    /**
     * One status gives one wrapped object, with no surrounding array.
     */
    public static String toJson(ExecutionStatus status) {
        JsonWriter w = new JsonWriter(true);
        write(w, status);
        return w.toString();
    }

    /** The statuses as a JSON array. */
    public static String toJson(Collection<? extends ExecutionStatus> statuses) {
        JsonWriter w = new JsonWriter(true);
        w.openArray();
        for (ExecutionStatus status : statuses) {
            write(w, status);
        }
        w.closeArray();
        return w.toString();
    }

    public static void write(JsonWriter w, ExecutionStatus status) {
        w.openObject().field("status").openObject();
        String message = status.getMessage();
        // With a status code, code and explain are written and a null message falls back to the
        // code's message; without one, only the status's own message, possibly null, is written.
        if (status.getStatusCode() != null) {
            w.field("code", status.getStatusCode().getCode());
            w.field("explain", status.getStatusCode().explain());
            message = message != null ? message : status.getStatusCode().getMessage();
        }
        w.field("message", message);
        w.field("executionId", status.getExecutionId());
        w.field("description", status.getDescription());
        w.field("project", status.getProject());
        w.field("startTime", status.getStartTime());
        // The end time is derived as start plus elapsed; for example, a start of 1000 and an
        // elapsed time of 250 give an endTime of 1250.
        w.field("endTime", status.getStartTime() + status.getElapsedTime());
        w.field("messageCode", status.getMessageCode());
        // A percent field appears only when the status has a progress.
        if (status.getProgress() != null) {
            w.field("percent", (double) status.getProgress().getPercent());
        }
        // Only extended statuses, as listed for all users, get the consumer and user fields.
        if (status instanceof ExtendedExecutionStatus) {
            w.field("consumer", ((ExtendedExecutionStatus) status).getConsumer());
            w.field("user", ((ExtendedExecutionStatus) status).getUser());
        }
        // Leaves out the results field when the status has no results.
        writeResults(w, "results", status.getResult());
        w.closeObject().closeObject();
    }

    /**
     * Package-private so JsonAsyncMessage can write intermediate results the same way.
     */
    static void writeResults(JsonWriter w, String name, ExecutionResults results) {
        // A null results object writes nothing, not even the field name, while an empty one writes
        // an empty array.
        if (results == null) {
            return;
        }
        w.field(name).openArray();
        for (ExecutionResult r : results) {
            // The uri field holds the full location and the name field holds Path.lastPart of that
            // same location.
            w.openObject().field("uri", r.getLocation())
                    .field("name", new Path(r.getLocation()).lastPart()).closeObject();
        }
        w.closeArray();
    }
}
