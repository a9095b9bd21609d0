/*
 * Builds a pushed status message: the constructor fixes the id, code and times, chainable setters
 * fill in optional parts, and toString writes the JSON. toString opens the outer and status
 * objects and calls writeFields between them, so a subclass that overrides writeFields adds only
 * fields and must call super to keep the base ones.
 */
package com.qualara.ae.restanalyticapi.json;

import com.qualara.ae.client.meta.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.json.JsonWriter;

/**
 * A status of a running execution pushed through comet, in the form of
 * {@link JsonExecutionStatus}; its {@link #toString()} is its JSON text.
 */
public class JsonAsyncMessage {
    private final String executionId;
    private final String code;
    private final long start;
    /**
     * Written as endTime, so the message reports the time passed in here, whatever state the
     * execution is in.
     */
    private final long now;
    /**
     * Optional, and a percent field is written only when it is set.
     */
    private ExecutionProgress progress;
    /**
     * The message, explain and messageCode fields are handed to the writer whether or not they
     * were set.
     */
    private String message;
    private String explain;
    private String messageCode;
    private ExecutionResults intermediateResults;

    public JsonAsyncMessage(String executionId, String code, long start, long now) {
        this.executionId = executionId;
        this.code = code;
        this.start = start;
        this.now = now;
    }

    /**
     * Each setter returns this so calls chain, but the declared type is JsonAsyncMessage, so
     * calling a subclass setter such as setJobInfo after one of these needs a cast.
     */
    public JsonAsyncMessage setProgress(ExecutionProgress progress) {
        this.progress = progress;
        return this;
    }

    public JsonAsyncMessage setMessage(String message) {
        this.message = message;
        return this;
    }

    public JsonAsyncMessage setExplain(String explain) {
        this.explain = explain;
        return this;
    }

    public JsonAsyncMessage setMessageCode(String messageCode) {
        this.messageCode = messageCode;
        return this;
    }

    public JsonAsyncMessage setIntermediateResults(ExecutionResults results) {
        this.intermediateResults = results;
        return this;
    }

    /** Writes the fields inside the "status" object; subclasses add theirs. */
    protected void writeFields(JsonWriter w) {
        w.field("code", code);
        w.field("executionId", executionId);
        w.field("message", message);
        w.field("explain", explain);
        w.field("messageCode", messageCode);
        w.field("startTime", start);
        w.field("endTime", now);
        if (progress != null) {
            // The percent is cast to double before writing, whatever numeric type getPercent
            // returns.
            w.field("percent", (double) progress.getPercent());
        }
        // Writes nothing when no intermediate results are set, because writeResults returns early
        // on null.
        JsonExecutionStatus.writeResults(w, "intermediateResults", intermediateResults);
    }

    @Override
    public String toString() {
        JsonWriter w = new JsonWriter(true);
        w.openObject().field("status").openObject();
        writeFields(w);
        w.closeObject().closeObject();
        return w.toString();
    }
}
