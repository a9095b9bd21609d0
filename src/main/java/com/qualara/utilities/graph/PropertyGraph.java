package com.qualara.utilities.graph;

import com.qualara.utilities.collections.Props;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A directed graph whose vertices are {@link Props}; an edge runs from a parent to a child. A vertex
 * is looked up by a pattern: the vertices holding every value the pattern holds. The graph is not
 * changed in place: adding an edge or updating a vertex gives a new graph.
 */
public final class PropertyGraph {

    private final List<Props> vertices;
    private final List<Props[]> edges;

    public PropertyGraph() {
        this(Collections.<Props>emptyList(), Collections.<Props[]>emptyList());
    }

    private PropertyGraph(List<Props> vertices, List<Props[]> edges) {
        this.vertices = vertices;
        this.edges = edges;
    }

    /** A graph with an edge from parent to child, adding either vertex if it is new. */
    public PropertyGraph addEdge(Props parent, Props child) {
        List<Props> v = new ArrayList<Props>(vertices);
        for (Props p : new Props[] { parent, child }) {
            if (!v.contains(p)) {
                v.add(p);
            }
        }
        List<Props[]> e = new ArrayList<Props[]>(edges);
        e.add(new Props[] { parent, child });
        return new PropertyGraph(v, e);
    }

    public Collection<Props> getVertices() {
        return Collections.unmodifiableList(vertices);
    }

    /** The vertices no edge leaves. */
    public Collection<Props> getAllLeaves() {
        List<Props> leaves = new ArrayList<Props>(vertices);
        for (Props[] e : edges) {
            leaves.remove(e[0]);
        }
        return leaves;
    }

    /** The parents of the vertices matching the pattern. */
    public Collection<Props> getIncomingVertices(Props pattern) {
        List<Props> in = new ArrayList<Props>();
        for (Props[] e : edges) {
            if (matches(e[1], pattern) && !in.contains(e[0])) {
                in.add(e[0]);
            }
        }
        return in;
    }

    /** The vertices holding the value under the key. */
    public Collection<Props> allVerticesWith(String key, String value) {
        List<Props> found = new ArrayList<Props>();
        for (Props v : vertices) {
            if (v.getValues(key).contains(value)) {
                found.add(v);
            }
        }
        return found;
    }

    /** A graph where the vertex equal to old is replaced by updated, in its edges too. */
    public PropertyGraph updateVertex(Props old, Props updated) {
        List<Props> v = new ArrayList<Props>();
        for (Props p : vertices) {
            v.add(p.equals(old) ? updated : p);
        }
        List<Props[]> e = new ArrayList<Props[]>();
        for (Props[] edge : edges) {
            e.add(new Props[] { edge[0].equals(old) ? updated : edge[0], edge[1].equals(old) ? updated : edge[1] });
        }
        return new PropertyGraph(v, e);
    }

    private static boolean matches(Props vertex, Props pattern) {
        for (String key : pattern) {
            if (!vertex.getValues(key).containsAll(pattern.getValues(key))) {
                return false;
            }
        }
        return true;
    }
}
