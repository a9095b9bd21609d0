/*
 * Holds pushback generators and their runtime info as a plan node. Only the collection constructor
 * fills the runtime info list, and dump writes only that list. Optimizing does nothing.
 */
package com.qualara.ae.orchestrator.executionplan;

import com.qualara.ae.asl.compiler.trace.RuntimeInfo;
import com.qualara.json.JsonWriter;
import com.qualara.pushback.PushBackGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A pushback node which contains a list of pushback generators
 *
 */
public class PushBackNode implements PlanNode{
    private List<PushBackGenerator> pushbacks = new ArrayList<>();
    private List<RuntimeInfo> functions = new ArrayList<>();

    /**
     * The varargs form leaves functions empty, so dump then writes an empty pushback array.
     */
    public PushBackNode(PushBackGenerator ...pushBacks) {
        for(PushBackGenerator gen : pushBacks)
        pushbacks.add(gen);
    }
    
    public PushBackNode(Collection<PushBackGenerator> transforms, Collection<RuntimeInfo> pushFncs) {
        pushbacks.addAll(transforms);
        functions.addAll(pushFncs);
    }

    /**
     * Returns the live list, so changes made by callers alter this node.
     */
    public List<PushBackGenerator> getPushbacks() {
        return pushbacks;
    }
    
    public List<RuntimeInfo> getFunctions() {
        return functions;
    }
    
    /**
     * Returns null when the node has no generators.
     */
    public PushBackGenerator getLast(){
        int size = pushbacks.size();
        return size > 0 ? pushbacks.get(size - 1) : null;
    }

    @Override
    public void optimize() {        
    }

    @Override
    public void dump(JsonWriter writer) {
        // Writes {"pushback":[...]} with one object per runtime info, filled by that info's own
        // dump; generators are not written.
        writer.openObject();
        writer.field("pushback").openArray();
        for(RuntimeInfo fnc : functions) {
            writer.openObject();
            fnc.dump(writer);
            writer.closeObject();
        }
        writer.closeArray();
        writer.closeObject();        
    }
}
