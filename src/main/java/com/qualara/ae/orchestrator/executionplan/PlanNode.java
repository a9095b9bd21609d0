package com.qualara.ae.orchestrator.executionplan;

import com.qualara.json.JsonWriter;

/**
 * One node of a runtime plan.
 */
public interface PlanNode {

    void optimize();

    void dump(JsonWriter writer);
}
