/*
 * Static helpers. One appends a writer component to a code. The other copies the stream name and
 * the referenced flag from a walk result onto execution code.
 */
package com.qualara.ae.orchestrator.executionplan;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

public class Utils {

    public static void injectWriteComponent(Code ec, Function1<Path, Path> pathFunc) {
        // The writer builder is looked up in the service registry on every call.
        ReadWriteInjector.ReadWriteBuilder rwbuilder = ServiceRegistrar.get().getService(ReadWriteInjector.class).getBuilder();
        // The file name is five random characters, a dot and the builder's extension, then mapped
        // through pathFunc, which must not be null.
        Path path = pathFunc.apply(new Path(StringUtils.randomString(5) + "." + rwbuilder.getExtension()));
        ec.add(rwbuilder.buildWriter(path));
    }

    /**
     * Set the stream name approprately on the Execution code
     */
    public static ExecutionCode markExecutionCode(ExecutionCode code, ExecutionPlanEngine.WalkThroughResult res) {
        code.setStreamName(res.getStreamName());
        // A false flag leaves any existing mark on the code as it is.
        if (res.isStreamRef()) {
            code.markAsReferenced();
        }
        // Returns the same object it was given, changed in place.
        return code;
    }
}
