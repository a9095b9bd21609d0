package com.qualara.aslafconversions;

import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions from the values ASL functions build to the analytic framework's types.
 */
public final class AslAfConvert {

    private AslAfConvert() {
    }

    /** The named values among the given ones, in their order, as component parameters. */
    public static List<Parameter> toParameters(List<ParamValue> values) {
        List<Parameter> params = new ArrayList<Parameter>();
        for (ParamValue v : values) {
            if (v instanceof Parameter) {
                params.add((Parameter) v);
            }
        }
        return params;
    }
}
