package com.qualara.ae.pyspark.submit;

import com.qualara.ae.spark.SparkJobRunner;
import com.qualara.analyticframework.api.ContextProperties;
import com.qualara.utilities.functional.Function1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.spark.api.java.JavaSparkContext;

/**
 * The entry point a python script reaches over the gateway: the execution id and properties, the
 * passages handed in, and the passages the script hands back (getInputPassages, addOut).
 */
public class ExecutionContext {
    private String executionId;
    private ContextProperties props = new ContextProperties();
    private final List<Passage> in = new CopyOnWriteArrayList<Passage>();
    private final List<Passage> out = new CopyOnWriteArrayList<Passage>();
    private volatile boolean canceled;

    public ExecutionContext setExecutionId(String executionId) {
        this.executionId = executionId;
        return this;
    }

    public ExecutionContext setProps(ContextProperties props) {
        this.props = props != null ? props : new ContextProperties();
        return this;
    }

    public void addIn(Passage... passages) {
        in.addAll(Arrays.asList(passages));
    }

    public void addIn(Collection<Passage> passages) {
        in.addAll(passages);
    }

    public List<Passage> getInputPassages() {
        return in;
    }

    /** Called by the script: one passage of the given kind (OUTPUT, ERROR, DATA, ...). */
    public void addOut(String type, String msg) {
        out.add(new Passage(type, msg));
    }

    public String getExecutionId() {
        return executionId;
    }

    /** The server's Spark context, for the script's Spark jobs. */
    public JavaSparkContext getSparkContext() {
        return SparkJobRunner.getSparkContext();
    }

    public ContextProperties getProperties() {
        return props;
    }

    public Iterator<Passage> getOutputPassages() {
        return out.iterator();
    }

    /** The passages handed back that the predicate accepts. */
    public Collection<Passage> filter(Function1<Passage, Boolean> predicate) {
        List<Passage> r = new ArrayList<Passage>();
        for (Passage p : out) {
            if (predicate.apply(p)) {
                r.add(p);
            }
        }
        return r;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
