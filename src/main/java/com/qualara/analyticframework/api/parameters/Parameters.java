/*
 * Keeps component parameters in insertion order; duplicate names are kept, and lookup by name
 * returns the first.
 */
package com.qualara.analyticframework.api.parameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** The ordered parameters of a component. */
public class Parameters implements Iterable<Parameter> {

    private final List<Parameter> parameters = new ArrayList<Parameter>();

    public Parameters(Parameter... parameters) {
        // Copies the references, so later changes to the source array do not reach this list.
        this.parameters.addAll(Arrays.asList(parameters));
    }

    public Parameters(Iterable<Parameter> parameters) {
        // A null source gives an empty list.
        if (parameters != null) {
            for (Parameter p : parameters) {
                this.parameters.add(p);
            }
        }
    }

    /** The parameters of base followed by the extra ones. */
    public Parameters(Parameters base, Parameter[] extra) {
        // Calls the Iterable constructor, so a null base gives just the extra parameters.
        this(base);
        this.parameters.addAll(Arrays.asList(extra));
    }

    /** The first parameter of that name, or null. */
    public Parameter get(String name) {
        // Linear search by exact, case-sensitive name.
        for (Parameter p : parameters) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public int size() {
        return parameters.size();
    }

    @Override
    public Iterator<Parameter> iterator() {
        // The list's own iterator, so remove() through it takes parameters out of this object.
        return parameters.iterator();
    }

    @Override
    public String toString() {
        return parameters.toString();
    }
}
