package com.qualara.ae.aslfunctionsprovider.datawrite;

import com.qualara.ae.asl.compiler.AslParams;
import com.qualara.ae.asl.compiler.AslParamsScope;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.terms.json.JObject;
import com.qualara.ae.asl.compiler.types.AnyType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.security.User;

/**
 * The ASL function that writes to a data source:
 * {@code read({"location": "in.csv"}) -> dataWrite({"dataSource": "sales", "mode": "append"})}.
 * The data source's attributes choose the writer (SQL table, HCatalog table or file). The write is
 * applied to the plan so far, whose output data model is the input data model: when it is known,
 * it is checked and stored as the plan is made, else once the execution has ended.
 */
public class DataWrite extends FunctionDef {

    public String getName() {
        return "dataWrite";
    }

    public FunctionType getType() {
        return new FunctionType(AnyType.get(), AnyType.get());
    }

    public Object apply(Object arg) {
        if (!(arg instanceof JObject) || ((JObject) arg).getString("dataSource") == null) {
            throw new IllegalArgumentException("dataWrite needs {\"dataSource\": ...}");
        }
        final JObject conf = (JObject) arg;
        return new FunctionDef() {
            public FunctionType getType() {
                return new FunctionType(AnyType.get(), AnyType.get());
            }

            public Object apply(Object plan) {
                AslParams params = (AslParams) AslParamsScope.get().getValue();
                DataSourceWriteHelper helper = new DataSourceWriteHelper(params.get("execution.id"),
                        params.getRef(User.class), params.get("project.name"), conf);
                helper.configure(((Code) plan).getOutputDataModel(), params);
                return ((Code) plan).add(helper.getOutputDataComponent("true".equals(params.get("realtime"))));
            }
        };
    }
}
