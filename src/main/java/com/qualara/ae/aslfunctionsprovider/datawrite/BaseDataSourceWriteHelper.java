package com.qualara.ae.aslfunctionsprovider.datawrite;

import com.qualara.ae.asl.compiler.terms.json.JObject;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.path.Path;

import java.util.Map;

/**
 * Every member is abstract except the post-execution action and discardWritten, so subclasses
 * must supply the parameters, format, destination and output component.
 */
public abstract class BaseDataSourceWriteHelper {

    public abstract Parameters buildParameters(boolean isRealTime, String timeStampColumnName);
    /**
     * Returns null unless a subclass overrides it, so callers must accept a null action in both
     * real-time and batch modes.
     */
    public Function1Unit<ExecutionResults> getPostExecutionAction(boolean isRealTime) {
        return null;
    }
    /** Takes back what the run wrote, once its write is refused after the run; nothing unless overridden. */
    public void discardWritten() {
    }
    public abstract DataModel getDataModelPostExecution(ExecutionResults executionResults);
    public abstract OutputDataComponent getOutputDataComponent(String Url, String retrievalMode, Parameters additionalParameters, boolean hasExecutionResults);
    public abstract String getFormat();
    public abstract Path getDestination();
    public abstract void configure(JObject writeDataRef, Map<String, String> dataSourceNameDirectory);
    public abstract Map<String, String> getExtendedDSAttributes();
}
