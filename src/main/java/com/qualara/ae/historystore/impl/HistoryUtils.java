/*
 * Writes a HistoryDataImpl as JSON fields through a JsonWriter and reads that JSON back into a
 * HistoryDataImpl. Execution info fields are written only when info exists, and user and consumer
 * only when a user exists. On read, the consumer, context path and locale are turned back into
 * objects only when their strings are non-null. Results round-trip as file locations only: on
 * write, entries that are not FileLocInfo or have no path are dropped; on read, each "location"
 * becomes a FileLocInfo. "name" is written but never read back.
 */
package com.qualara.ae.historystore.impl;

import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.orchestrator.history.History;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.json.JArray;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.path.Path;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The JSON form of a history record: the fields of the record and of its execution info, and the
 * results of a completed execution as "results": [{"location", "name"}] (its file locations).
 */
public final class HistoryUtils {

    private HistoryUtils() { }

    /** Writes the fields of the history into the object the writer has open. */
    public static void toJson(HistoryDataImpl history, JsonWriter writer) {
        ExecutionInfo info = history.getExecutionInfo();
        if (info != null) {
            writer.field("executionId", info.getExecutionId());
            if (info.getUser() != null) {
                // Consumer and user are stored only as names; buildFromJson pairs them again into
                // a User whose Consumer has that name.
                writer.field("consumer", info.getUser().getConsumer().getName());
                writer.field("user", info.getUser().getName());
            }
            // The context path is written as its URI and the locale as a language tag such as
            // "en-US"; buildFromJson parses them back with new Path and Locale.forLanguageTag.
            writer.field("contextPath", info.getContextPath() == null ? null : info.getContextPath().asUri());
            writer.field("description", info.getDescription());
            writer.field("locale", info.getLocale() == null ? null : info.getLocale().toLanguageTag());
            writer.field("projectName", info.getProjectName());
        }
        writer.field("startTime", history.getStartTime());
        writer.field("endTime", history.getEndTime());
        writer.field("errorMessage", history.getErrorMessage());
        writer.field("errorId", history.getErrorId());
        writer.field("subCode", history.getSubCode());
        writer.field("canceled", history.isCanceled());
        writer.field("explain", history.explain());
        if (history.getResults() != null) {
            writer.field("results").openArray();
            for (LocInfo result : history.getResults()) {
                // Results that are not file locations, or that have no path, are left out of the
                // array, so a record read back can hold fewer results than the one written.
                if (result instanceof FileLocInfo && ((FileLocInfo) result).getPath() != null) {
                    Path path = ((FileLocInfo) result).getPath();
                    // For example, a path whose last part is "out.csv" gives {"location": its URI,
                    // "name": "out.csv"}.
                    writer.openObject().field("location", path.asUri()).field("name", path.lastPart()).closeObject();
                }
            }
            writer.closeArray();
        }
    }

    /** Reads a record written by toJson; malformed text gives an IOException. */
    public static History buildFromJson(Reader reader) throws IOException {
        final JObject o = new JsonDeflater().deflateObject(reader);
        HistoryDataImpl h = new HistoryDataImpl();
        // An anonymous subclass's instance initializer sets the inherited ExecutionInfo fields
        // directly from the parsed object.
        h.executionInfo = new ExecutionInfo() {
            private static final long serialVersionUID = 1L;
            {
                executionId = o.getString("executionId");
                String consumer = o.getString("consumer");
                // A user is rebuilt only when "consumer" is present; a "user" name without a
                // consumer is dropped.
                user = consumer == null ? null : new User(new Consumer(consumer), o.getString("user"));
                String ctx = o.getString("contextPath");
                contextPath = ctx == null ? null : new Path(ctx);
                description = o.getString("description");
                String tag = o.getString("locale");
                locale = tag == null ? null : Locale.forLanguageTag(tag);
                projectName = o.getString("projectName");
            }
        };
        // getLong yields a reference compared with null, so a missing time becomes 0 instead of
        // unboxing null, which would throw a NullPointerException.
        h.startTime = o.getLong("startTime") == null ? 0 : o.getLong("startTime");
        h.endTime = o.getLong("endTime") == null ? 0 : o.getLong("endTime");
        h.errorMessage = o.getString("errorMessage");
        h.errorId = o.getString("errorId");
        h.subCode = o.getString("subCode");
        // Boolean.TRUE.equals makes a missing "canceled" value read as false.
        h.canceled = Boolean.TRUE.equals(o.getBoolean("canceled"));
        h.explain = o.getString("explain");
        JArray results = o.getArray("results");
        if (results != null) {
            List<LocInfo> locations = new ArrayList<LocInfo>();
            for (int i = 0; i < results.getSize(); i++) {
                // Only "location" is read; each entry becomes a FileLocInfo for that path.
                locations.add(new FileLocInfo(new Path(results.getObject(i).getString("location"))));
            }
            // When "results" is absent, results stays null, as for a record written without
            // results; an empty array gives empty ExecutionResults.
            h.results = new ExecutionResults(locations);
        }
        return h;
    }
}
