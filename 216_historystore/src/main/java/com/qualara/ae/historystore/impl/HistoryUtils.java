package com.qualara.ae.historystore.impl;

import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.orchestrator.history.History;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.path.Path;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;

/**
 * The JSON form of a history record: the fields of the record and of its execution info.
 */
public final class HistoryUtils {

    private HistoryUtils() { }

    /** Writes the fields of the history into the object the writer has open. */
    public static void toJson(HistoryDataImpl history, JsonWriter writer) {
        ExecutionInfo info = history.getExecutionInfo();
        if (info != null) {
            writer.field("executionId", info.getExecutionId());
            if (info.getUser() != null) {
                writer.field("consumer", info.getUser().getConsumer().getName());
                writer.field("user", info.getUser().getName());
            }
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
    }

    /** Reads a record written by toJson; malformed text gives an IOException. */
    public static History buildFromJson(Reader reader) throws IOException {
        final JObject o = new JsonDeflater().deflateObject(reader);
        HistoryDataImpl h = new HistoryDataImpl();
        h.executionInfo = new ExecutionInfo() {
            private static final long serialVersionUID = 1L;
            {
                executionId = o.getString("executionId");
                String consumer = o.getString("consumer");
                user = consumer == null ? null : new User(new Consumer(consumer), o.getString("user"));
                String ctx = o.getString("contextPath");
                contextPath = ctx == null ? null : new Path(ctx);
                description = o.getString("description");
                String tag = o.getString("locale");
                locale = tag == null ? null : Locale.forLanguageTag(tag);
                projectName = o.getString("projectName");
            }
        };
        h.startTime = o.getLong("startTime") == null ? 0 : o.getLong("startTime");
        h.endTime = o.getLong("endTime") == null ? 0 : o.getLong("endTime");
        h.errorMessage = o.getString("errorMessage");
        h.errorId = o.getString("errorId");
        h.subCode = o.getString("subCode");
        h.canceled = Boolean.TRUE.equals(o.getBoolean("canceled"));
        h.explain = o.getString("explain");
        return h;
    }
}
