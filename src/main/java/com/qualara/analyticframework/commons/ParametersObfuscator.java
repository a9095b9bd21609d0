package com.qualara.analyticframework.commons;

import java.util.ArrayList;
import java.util.List;

import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.stream.Components;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;

/** Hides the values of a parameter (e.g. connection settings) before a stream is logged. */
public final class ParametersObfuscator {

    static final String HIDDEN = "****";

    private ParametersObfuscator() {
    }

    /**
     * A copy of the stream in which every parameter of that name, at any depth, has its value
     * replaced by "****"; the stream itself is unchanged.
     */
    public static ExecutionStream obfuscate(ExecutionStream stream, String paramName) {
        List<StreamComponent> comps = new ArrayList<StreamComponent>();
        for (StreamComponent c : stream.getComponents()) {
            final Parameters params = c.getParameters() == null ? null : new Parameters(hide(c.getParameters(), paramName));
            // The instance initializer runs after the copy constructor, so the masked parameters
            // replace what was taken from c; a component without parameters keeps null.
            comps.add(new StreamComponent(c) {
                {
                    parameters = params;
                }
            });
        }
        // The name and both connection sets go into the copy as the same objects.
        return new ExecutionStream(stream.getName(), new Components(comps), stream.getDataConnections(),
                stream.getContainerConnections());
    }

    private static List<Parameter> hide(Iterable<Parameter> params, String paramName) {
        List<Parameter> out = new ArrayList<Parameter>();
        for (Parameter p : params) {
            // The cast holds because hide returns a Parameter for every Parameter it is given.
            out.add((Parameter) hide(p, paramName));
        }
        return out;
    }

    private static ParamValue hide(ParamValue v, String paramName) {
        if (v instanceof Parameter) {
            Parameter p = (Parameter) v;
            // An exact, case-sensitive match drops the value whatever its type, so nothing below
            // it is visited. Example: a list holding a struct with password="x" and host="h" comes
            // back as a new list and struct with password="****" and host="h".
            if (p.getName().equals(paramName)) {
                return new Parameter(p.getName(), new StringParamValue(HIDDEN));
            }
            // A parameter with no value is returned as it is.
            return p.getValue() == null ? p : new Parameter(p.getName(), hide(p.getValue(), paramName));
        }
        if (v instanceof StructParamValue) {
            return new StructParamValue(hide(((StructParamValue) v).getValue(), paramName));
        }
        if (v instanceof ListParamValue) {
            List<ParamValue> l = new ArrayList<ParamValue>();
            for (ParamValue e : ((ListParamValue) v).getValue()) {
                l.add(hide(e, paramName));
            }
            return new ListParamValue(l);
        }
        // Any other value is returned as the same object, shared by the copy and the original.
        return v;
    }
}
