package com.qualara.analyticframework.api.stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.qualara.utilities.functional.Tuple2;

/**
 * The containers passed between the components of a stream, as edges from the producing component
 * id to a consuming one ("application" for the caller). Instances do not change.
 */
public class ContainerConnections {

    private final List<Tuple2<String, String>> edges = new ArrayList<Tuple2<String, String>>();

    public ContainerConnections() {
    }

    public ContainerConnections(ContainerConnections other) {
        edges.addAll(other.edges);
    }

    public ContainerConnections connect(String from, String to) {
        ContainerConnections c = new ContainerConnections(this);
        c.edges.add(new Tuple2<String, String>(from, to));
        return c;
    }

    public ContainerConnections connect(String from, Set<String> to) {
        ContainerConnections c = new ContainerConnections(this);
        for (String t : to) {
            c.edges.add(new Tuple2<String, String>(from, t));
        }
        return c;
    }

    public List<Tuple2<String, String>> getConnections() {
        return edges;
    }
}
