package com.qualara.analyticframework.api.stream;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.qualara.utilities.functional.Tuple2;

/**
 * The record flow between the components of a stream, as edges from one component id to another.
 * The id "application" stands for the caller: an edge to it makes the component's records an
 * output of the stream. Instances do not change: {@link #connect} returns a new one.
 */
public class DataConnections {

    public static final String APPLICATION = "application";

    private final List<Tuple2<String, String>> edges = new ArrayList<Tuple2<String, String>>();

    public DataConnections() {
    }

    public DataConnections(DataConnections other) {
        edges.addAll(other.edges);
    }

    public DataConnections connect(String from, String to) {
        DataConnections d = new DataConnections(this);
        d.edges.add(new Tuple2<String, String>(from, to));
        return d;
    }

    public List<Tuple2<String, String>> getConnections() {
        return edges;
    }

    /** The components that take no records from another component, in order of appearance. */
    public Set<String> getStartNodes() {
        Set<String> targets = new LinkedHashSet<String>();
        for (Tuple2<String, String> e : edges) {
            targets.add(e._2());
        }
        Set<String> start = new LinkedHashSet<String>();
        for (Tuple2<String, String> e : edges) {
            if (!targets.contains(e._1()) && !APPLICATION.equals(e._1())) {
                start.add(e._1());
            }
        }
        return start;
    }

    /** The components whose records go to the application. */
    public Set<String> getOutputNodes() {
        Set<String> out = new LinkedHashSet<String>();
        for (Tuple2<String, String> e : edges) {
            if (APPLICATION.equals(e._2())) {
                out.add(e._1());
            }
        }
        return out;
    }

    /** The output nodes that also pass their records on to another component. */
    public Set<String> getIntermediateOutputs() {
        Set<String> outputs = getOutputNodes();
        Set<String> inter = new LinkedHashSet<String>();
        for (Tuple2<String, String> e : edges) {
            if (outputs.contains(e._1()) && !APPLICATION.equals(e._2())) {
                inter.add(e._1());
            }
        }
        return inter;
    }
}
