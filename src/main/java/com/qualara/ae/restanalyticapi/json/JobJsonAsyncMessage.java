/*
 * Extends the pushed status message with an optional job block that is written inside the same
 * status object as the base fields.
 */
package com.qualara.ae.restanalyticapi.json;

import com.qualara.ae.client.meta.JobInfo;
import com.qualara.json.JsonWriter;

/**
 * A map-reduce job's start or end, pushed with the execution's status as
 * {@code "jobInfo":{"startTime","endTime","jobId","url"}}.
 */
public class JobJsonAsyncMessage extends JsonAsyncMessage {
    /**
     * Stays null unless setJobInfo is called, and while it is null no jobInfo field is written.
     */
    private JobInfo jobInfo;

    public JobJsonAsyncMessage(String executionId, String code, long start, long now) {
        super(executionId, code, start, now);
    }

    public JobJsonAsyncMessage setJobInfo(JobInfo jobInfo) {
        this.jobInfo = jobInfo;
        return this;
    }

    @Override
    protected void writeFields(JsonWriter w) {
        // The base fields are written first, so jobInfo follows intermediateResults inside the
        // status object.
        super.writeFields(w);
        if (jobInfo != null) {
            w.field("jobInfo").openObject().field("startTime", jobInfo.getStartTime())
                    .field("endTime", jobInfo.getEndTime()).field("jobId", jobInfo.getJobId())
                    .field("url", jobInfo.getJobUrl()).closeObject();
        }
    }
}
