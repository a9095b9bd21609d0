/*
 * Builds ancestor chains over a taxonomy property graph and tags taxonomy vertices with the names
 * of predicate fields. findParentTree and getDepth both use getParent, which walks upward along
 * incoming edges and collects vertex names. fillPredicates2Taxonomy first turns the data model's
 * valid values into a map from each value to the predicate fields that allow it. It then finds the
 * vertices whose "name" equals each value and swaps each for a copy that carries "@gtt" entries
 * for those predicates, passing the returned graph on to the next update.
 */
package com.qualara.ae.gtthelpers;

import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.ValidValue;
import com.qualara.datamodel.ValidValues;
import com.qualara.utilities.collections.Props;
import com.qualara.utilities.graph.PropertyGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaxonomyHelper {
    
    public static List<String> findParentTree(PropertyGraph taxonomyGraph, String location) {
        // The start vertex carries only a name. The result lists ancestors nearest first and does
        // not begin with location itself.
        Props inputVertex = new Props.Builder().set("name", location).build();
        List<String> ptreeCols = new ArrayList<String>();
        getParent(taxonomyGraph, inputVertex, ptreeCols);
        return ptreeCols;
    }
    
    public static int getDepth(PropertyGraph taxonomyGraph) {
        // A graph with no leaves returns -1.
        int depth = -1;
        for(Props inputVertex : taxonomyGraph.getAllLeaves()) {
            List<String> ptreeCols = new ArrayList<String>();
            getParent(taxonomyGraph, inputVertex, ptreeCols);
            // The +1 counts the leaf itself. For example, a leaf with a parent and a grandparent
            // gives a list of size 2 and a depth of 3.
            if(ptreeCols.size() + 1 > depth) {
                depth = ptreeCols.size() + 1;
            }
        }
        return depth;
    }
    
    // Walks upwards through the first named incoming vertex at each level.
    private static void getParent(PropertyGraph taxonomyGraph, Props inputVertex, Collection<String> ptreeCols) {
        if (taxonomyGraph == null || inputVertex == null) {
            return;
        }
        Iterable<Props> vertEdges = taxonomyGraph.getIncomingVertices(inputVertex);
        if (vertEdges == null) {
            return;
        }
        for (Props vert : vertEdges) {
            String name = vert.getFirstValue("name");
            // An unnamed incoming vertex is skipped, so the next incoming vertex is tried instead.
            if (name == null) {
                continue;
            }
            // A name that is already collected ends the walk, which stops the recursion from
            // looping forever on a cycle.
            if (!ptreeCols.contains(name)) {
                ptreeCols.add(name);
                getParent(taxonomyGraph, vert, ptreeCols);
            }
            // Only the first named incoming vertex is followed, even when a vertex has several
            // parents.
            return;
        }
    }
    
    public static PropertyGraph fillPredicates2Taxonomy(PropertyGraph origTaxonomyGraph,
                                                        DataModel dm,
                                                        Set<String> predicateFields) {
        Map<String, Set<String>> locationPredicatesMap = getLocationPredicatesMap(dm, predicateFields);
        PropertyGraph newTaxonomyGraph = fillPredicates2Graph(origTaxonomyGraph, locationPredicatesMap);
        return newTaxonomyGraph;
    }
    
    private static Map<String, Set<String>> getLocationPredicatesMap(DataModel dm, Set<String> predicateFields) {
        Map<String, Set<String>> locationPredicatesMap = new HashMap<String, Set<String>>();
        for(String predicateName : predicateFields) {
            BaseFieldContent bfc = dm.getFields().getField(predicateName).getBaseFieldContent();
            if(bfc == null) {
                continue;
            }
            ValidValues validValues = bfc.getValues();
            if (validValues == null) {
                continue;
            }
            // Values are inverted into keys. If the same value appears in fields A and B, it maps
            // to {A, B}.
            for(ValidValue value : validValues) {
                String validValue = value.getValue();
                addPredicateValue(validValue, predicateName, locationPredicatesMap);
            }
        }
        return locationPredicatesMap;
    }
    
    private static void addPredicateValue(String validValue, String predicateName, Map<String, Set<String>> locationPredicatesMap) {
        // A set is created lazily for each new value, and duplicate predicate names collapse
        // inside it.
        Set<String> predicateNames = locationPredicatesMap.get(validValue);
        if(predicateNames == null) {
            predicateNames = new HashSet<String>();
            locationPredicatesMap.put(validValue, predicateNames);
        }
        predicateNames.add(predicateName);
    }
    
    private static PropertyGraph fillPredicates2Graph(PropertyGraph origTaxonomyGraph,
                                                      Map<String, Set<String>> locationPredicatesMap) {
        // Each updateVertex result becomes the graph used for the next update, so the changes
        // build on one another.
        PropertyGraph newTaxonomyGraph = origTaxonomyGraph;
        for (Map.Entry<String, Set<String>> lpEntry : locationPredicatesMap.entrySet()) {
            // Vertices are looked up in the original graph, and the original inProps is what gets
            // passed to updateVertex.
            Collection<Props> propsList = origTaxonomyGraph.allVerticesWith("name", lpEntry.getKey());
            for (Props inProps : propsList) {
                Props outProps = updateProps(inProps, lpEntry.getValue());
                newTaxonomyGraph = newTaxonomyGraph.updateVertex(inProps, outProps);
            }
        }
        return newTaxonomyGraph;
    }
    
    private static Props updateProps(Props inProps, Set<String> predicateNames) {
        Props.Builder builder = new Props.Builder();
        // Copies every key and each of its values, so the new vertex keeps all the properties of
        // the old one.
        for(Iterator<String> propKeyIter = inProps.iterator(); propKeyIter.hasNext();) {
            String propKey = propKeyIter.next();
            for(String propValue : inProps.getValues(propKey)) {
                builder.set(propKey, propValue);
            }
        }
        // Adds one "@gtt" set call for each predicate whose valid values include this vertex's
        // name.
        for(String preName : predicateNames) {
            builder.set("@gtt", preName);
        }
        return builder.build();
    }
}
