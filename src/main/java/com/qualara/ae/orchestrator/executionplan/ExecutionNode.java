/*
 * Wraps one execution code as a plan node. Optimizing and dumping go straight to the wrapped code,
 * and setExecutionCode can swap that code in place.
 */
package com.qualara.ae.orchestrator.executionplan;

import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.json.JsonWriter;

public class ExecutionNode implements PlanNode {
    private ExecutionCode code;

    public ExecutionNode(ExecutionCode code) {
        this.code = code;
    }

    public ExecutionCode getExecutionCode() {
        return code;
    }

    public void setExecutionCode(ExecutionCode code) {
        this.code = code;
    }

    @Override
    public void optimize() {
        // A null code, passed in or set later, makes this throw.
        code.optimize();
    }

    @Override
    public void dump(JsonWriter writer) {
        code.dump(writer);
    }
}
