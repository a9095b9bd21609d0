package com.qualara.ae.afcomponentloader;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.terms.json.JArray;
import com.qualara.ae.asl.compiler.terms.json.JObject;
import com.qualara.ae.asl.compiler.types.AnyType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.parameters.values.IntParamValue;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.utilities.path.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * The ASL functions that read and write files:
 * {@code read({"location": "in.csv", "delimiter": ";"}) -> write({"location": "out.csv"})}, or
 * {@code read({"dataSource": "sales"})} (see DataSourceRead). The other settings go to the parser or writer as they are (e.g. "parser", "format"),
 * typed as the ASL gives them.
 */
final class FileFunctions {

    private FileFunctions() {
    }

    private static List<Parameter> params(JObject conf, String locationName) {
        List<Parameter> params = new ArrayList<Parameter>();
        for (String name : conf.getFields()) {
            params.add(new Parameter("location".equals(name) ? locationName : name, value(conf.get(name))));
        }
        return params;
    }

    /** A setting as the ASL gives it: a boolean, a whole number of int range, a list; any other value as its text. */
    static ParamValue value(Object v) {
        if (v instanceof JArray) {
            List<ParamValue> values = new ArrayList<ParamValue>();
            for (int i = 0; i < ((JArray) v).getSize(); i++) {
                values.add(value(((JArray) v).get(i)));
            }
            return new ListParamValue(values);
        }
        return v instanceof Boolean ? new BoolParamValue((Boolean) v)
                : v instanceof Long && (Long) v == ((Long) v).intValue() ? new IntParamValue(((Long) v).intValue())
                : new StringParamValue(v == null ? null : v.toString());
    }

    private static StreamComponent component(String id, List<Parameter> params) {
        return new StreamComponent.Builder().setModuleId(id).setComponentId(id)
                .setParameters(new Parameters(params)).build();
    }

    private static JObject conf(Object arg, String function) {
        if (!(arg instanceof JObject) || ((JObject) arg).getString("location") == null) {
            throw new IllegalArgumentException(function + " needs {\"location\": ...}");
        }
        return (JObject) arg;
    }

    static class Read extends FunctionDef {
        public String getName() {
            return "read";
        }

        public FunctionType getType() {
            return new FunctionType(AnyType.get(), AnyType.get());
        }

        public Object apply(Object arg) {
            if (arg instanceof JObject && ((JObject) arg).getString("dataSource") != null) {
                return DataSourceRead.read((JObject) arg);
            }
            JObject conf = conf(arg, "read");
            Path location = new Path(conf.getString("location"));
            return new LocalExecution(new InputDataComponent(
                    component(DataReadComponent.ID, params(conf, "location")), new FileLocInfo(location)));
        }
    }

    static class Write extends FunctionDef {
        public String getName() {
            return "write";
        }

        public FunctionType getType() {
            return new FunctionType(AnyType.get(), AnyType.get());
        }

        /**
         * For an absolute location the data model goes beside the data, as
         * datamodel_<file name>.xml (the shell reads it back from there); a relative location lies
         * in the execution's context folder, and its data model is only reported.
         */
        public Object apply(Object arg) {
            JObject conf = conf(arg, "write");
            Path location = new Path(conf.getString("location"));
            List<Parameter> params = params(conf, "dataDestination");
            if (location.isAbsolute()) {
                params.add(Parameter.makeStringParam("dataModelDestination", ""));
            }
            OutputDataComponent w = new OutputDataComponent(component(DataWriteComponent.ID, params));
            w.getOutputLocations().add(new FileLocInfo(location));
            return location.isAbsolute() ? w.withOutputLocations(location.dropLast()) : w;
        }
    }
}
