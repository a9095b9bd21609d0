package com.qualara.analyticframework.directorapi;

import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;

import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * What an execution plan of a director produced: data, containers or status entries, each one a
 * {@link Result} the director reads in its post-analysis.
 */
public class DirectorExecutionResults implements Iterable<DirectorExecutionResults.Result> {

    private final List<Result> results;

    public DirectorExecutionResults(Collection<? extends Result> results) {
        this.results = new ArrayList<Result>(results);
    }

    public DirectorExecutionResults(Result[] results) {
        this(Arrays.asList(results));
    }

    public List<Result> getResults() {
        return Collections.unmodifiableList(results);
    }

    public int size() {
        return results.size();
    }

    @Override
    public Iterator<Result> iterator() {
        return getResults().iterator();
    }

    @Override
    public String toString() {
        return results.toString();
    }

    /**
     * One result: where it is, of which kind, and its content as bytes, records or containers.
     */
    public abstract static class Result implements Closeable {

        public enum ResultType {
            DATA, CONTAINER, STATUS
        }

        protected ResultType type;
        protected String location;

        protected Result() {
        }

        protected Result(String location) {
            this.location = location;
        }

        public ResultType getType() {
            return type;
        }

        /** The location of the result, null when it exists only as a channel. */
        public String getLocation() {
            return location;
        }

        public abstract InputStream asInputStream();

        public abstract RecordChannel asRecordChannel();

        public abstract ContainerChannel asContainerChannel();
    }
}
