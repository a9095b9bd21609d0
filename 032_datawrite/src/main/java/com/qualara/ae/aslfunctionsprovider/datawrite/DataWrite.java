package com.qualara.ae.aslfunctionsprovider.datawrite;

import com.qualara.ae.asl.compiler.AslParams;
import com.qualara.ae.asl.compiler.AslParamsScope;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.terms.json.JObject;
import com.qualara.ae.asl.compiler.types.AnyType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.security.User;

/**
 * The ASL function that writes to a data source:
 * {@code read({"location": "in.csv"}) -> dataWrite({"dataSource": "sales", "mode": "append"})}.
 * The data source's attributes choose the writer (SQL table, HCatalog table or file); the data
 * model is checked and stored once the execution has ended.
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
        AslParams params = (AslParams) AslParamsScope.get().getValue();
        DataSourceWriteHelper helper = new DataSourceWriteHelper(params.get("execution.id"),
                params.getRef(User.class), params.get("project.name"), (JObject) arg);
        helper.configure(null, params);
        return helper.getOutputDataComponent("true".equals(params.get("realtime")));
    }
}
