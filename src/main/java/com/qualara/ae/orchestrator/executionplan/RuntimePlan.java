package com.qualara.ae.orchestrator.executionplan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A runtime plan returned from  
 * {@link ExecutionPlanEngine#run(com.qualara.ae.asl.compiler.terms.codegen.Code)}
 * 
 */
public class RuntimePlan implements Iterable<PlanNode>{
    private List<PlanNode> nodes = new ArrayList<>();    

    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    public void addNode(PlanNode node){
        nodes.add(node);
    }
    
    public boolean removeLast() {
        // remove(Object) drops the first node equal to the last one, which is the last position
        // only when that node appears once.
        return nodes.isEmpty() ? false : nodes.remove(getLast());
    }
    
    public boolean remove(PlanNode node) {
        return nodes.isEmpty() ? false : nodes.remove(node);
    }
    
    public boolean isExecution(PlanNode node) {
        return node instanceof ExecutionNode;
    }
    
    public boolean isPushback(PlanNode node) {
        return node instanceof PushBackNode;
    }
    

    public int getNumberOfNodes(){
        return nodes.size();
    }
    
    @Override
    public Iterator<PlanNode> iterator() {
        return nodes.iterator();
    }
    
    public PlanNode getLast(){
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }

    /**
     * Iterate through current nodes, to find the node immediately prior to
     * specified node parameter.
     * 
     * @param node
     *            a node immediately following the returned node.
     * @return A node previous to the specified node, or null.
     */
    public PlanNode getPreviousOf(PlanNode node){
        PlanNode prev = null;
        for(PlanNode n: nodes) {
            // Compared by identity, so an equal but different instance is not matched.
            if(n == node )
                return prev;
            prev = n;
        }
        // Reached only when node is absent: returns the final node, or null for an empty plan.
        return prev;
    }

 
    
    /**
     * perform optmizations on each node in plan.
     */
    public void optimize(){
        for(PlanNode node : nodes){
            node.optimize();
        }
    }
}
