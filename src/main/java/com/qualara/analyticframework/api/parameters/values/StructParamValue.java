package com.qualara.analyticframework.api.parameters.values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;

/** A structure of named parameters. */
public class StructParamValue implements ParamValue {

    private final List<Parameter> members = new ArrayList<Parameter>();

    public StructParamValue(Parameter... members) {
        this.members.addAll(Arrays.asList(members));
    }

    /** Members given as parameters; the collection may be typed by ParamValue. */
    public StructParamValue(Collection<? extends ParamValue> members) {
        for (ParamValue m : members) {
            this.members.add((Parameter) m);
        }
    }

    public List<Parameter> getValue() {
        return members;
    }

    /** The member of that name, or null. */
    public Parameter get(String name) {
        for (Parameter p : members) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** The raw values of the members by name, in order. */
    @Override
    public Object getRawValue() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (Parameter p : members) {
            m.put(p.getName(), p.getValue() == null ? null : p.getValue().getRawValue());
        }
        return m;
    }

    @Override
    public String toString() {
        return members.toString();
    }
}
