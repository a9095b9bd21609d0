package com.qualara.ae.orchestrator.executionplan;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.AEWithPushBackCode;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.functional.SinglyLinkedList;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Walks through AEL code and generates a runtime plan.
 */
public class ExecutionPlanEngine {
    protected static final Logger log = Logger.getLogger(ExecutionPlanEngine.class);

    private Function1<Path, Path> pathFunc;

    private ExecutionTracker tracker;

    private PatternsAnalyzer analyzer;

    private ExecutionInfo executionInfo;
    

    public ExecutionPlanEngine(ExecutionInfo executionInfo) {
        this.executionInfo = executionInfo;
    }

    public ExecutionPlanEngine(ExecutionInfo executionInfo, ExecutionTracker tracker) {
        this(executionInfo);
        this.tracker = tracker;
    }

    public ExecutionPlanEngine setPathFunc(Function1<Path, Path> pathFunc) {
        this.pathFunc = pathFunc;
        return this;
    }

    public RuntimePlan run(Code code) {
        // A new analyzer is built on every call, so setPathFunc must be called before run to take
        // effect.
        analyzer = new PatternsAnalyzer(this, executionInfo, tracker, pathFunc);
        RuntimePlan plan = new RuntimePlan();
        int contextSeed = code.getContextSeed();
        WalkThroughResult prev = new WalkThroughResult(contextSeed);
        run(code, plan, prev);
        return plan;
    }

    /**
     * Linearizes the code and walks through each part, analyzing its members
     * and adding the resulting nodes to the runtime plan.
     */
    public void run(Code code, RuntimePlan plan, WalkThroughResult prev) {
        List<Code> linearized = new Linearizer().linearize(code);
        String ref = null;
        // Only non-null stream names are compared; a non-null result is the name reported as not
        // unique.
        if((ref = refsNotUnique(linearized)) != null) {
        	 //Validate whether the names in let clause are defined uniquely
            throw new LocException(ApplicationCode.SUBSTREAM_REFERENCE_NAME_NOT_UNIQUE, new Object[] {ref});
        }
        // The list must not be empty. Only its final part counts as unreferenced; every earlier
        // part is marked as referenced by later code.
        Code last = linearized.get(linearized.size()-1);
        for(Code c : linearized) {
        	if(!(c instanceof ExecutionCode)) {
                //Walk through all components of individual code tree
        		prev.streamName = c.getStreamName();
        		prev.streamRef = c==last ? false : true;
            	// Each part builds its own plan, and its nodes go to the shared plan only after
            	// the closing analyze.
            	RuntimePlan rp = new RuntimePlan();
            	for(Code currentCode: c.getMembers()) {
            		prev = walkThrough(rp, currentCode, prev);
            	}
            	 // Once the walkthrough gets to the end of the code, analyze what is still queued
            	analyzer.analyze(rp, prev, null);
            	// Keeps queued pushback code from carrying into the next part; namePushBackMapping
            	// is kept across parts.
            	prev.queuedAPCode = new ArrayList<>(); //reset queued APCode
            	for(PlanNode p: rp) {
            		plan.addNode(p);
            	}	
        	} else if (c instanceof ExecutionCode){
	           	ExecutionCode ec = (ExecutionCode)c;
	            // Once the walkthough gets to the end of the code, pass through the node
	            analyzer.analyze(plan, prev, ec);
        	} 
        }
        
    }
    
    /*
     * Ensure that the names in let clause are defined uniquely
     */
    public String refsNotUnique(List<Code> codes) {
        List<String> list =new ArrayList<>();
        for(Code codeRef: codes) {
	        String streamName = codeRef.getStreamName();
	        if(streamName != null) {
	        	list.add(streamName);
	        }
        }
        return (String)new SinglyLinkedList<String>(list).hasDuplicates();
    }
    
    
    
    /**
     * Queues pushback code; any other code is analyzed right away together
     * with the queued pushback code.
     */
    private WalkThroughResult walkThrough(RuntimePlan plan, Code currentCode, WalkThroughResult prevResult) {
    	// The copy shares the queue list with prevResult, so the add below also shows in the
    	// caller's result.
    	WalkThroughResult res = new WalkThroughResult(prevResult);
    	
        if(currentCode instanceof AEWithPushBackCode) {
            // queue the pushback code, tagged with the current stream name
            res.queuedAPCode.add((AEWithPushBackCode)currentCode.setStreamName(prevResult.streamName));
        }
        else { //analyze the code together with the queued pushback code
        	analyzer.analyze(plan, res, currentCode);
            // A new list is assigned rather than clearing, so the list already given to the
            // analyzer keeps its entries.
            res.queuedAPCode = new ArrayList<>();
        }
        
        return res;
    }

    /**
     * An object recording the result after components being walk through, 
     */
    public class WalkThroughResult {
        /** a queue of codes to be transformed */
        protected List<AEWithPushBackCode> queuedAPCode = new ArrayList<>(0);
        /** pushback generators by field name */
        protected Map<String,List<PushBackGenerator>> namePushBackMapping = new HashMap<>();
        /** context seed taken from the code */
        protected int contextSeed;
        /** substream name from let clause **/
        protected String streamName;
        /** whether the stream is referenced by later code **/
        protected boolean streamRef;
        
        protected boolean preventWriteInject;

        /** The execution the plan is made for (null when made without one). */
        public ExecutionInfo getExecutionInfo() {
            return executionInfo;
        }

        public WalkThroughResult(int contextSeed) {        	
            queuedAPCode = new ArrayList<>();
            this.contextSeed = contextSeed;
        }

        /**
         * Shallow copy: the queue list and the mapping are shared with res.
         */
        public WalkThroughResult(WalkThroughResult res) {
        	this.queuedAPCode = res.queuedAPCode;
        	this.namePushBackMapping = res.namePushBackMapping;
        	this.streamName = res.streamName;
        	this.contextSeed = res.contextSeed;
        	this.streamRef = res.streamRef;
        	this.preventWriteInject = res.preventWriteInject;
        }

        public List<AEWithPushBackCode> getQueuedCPCode() {
            return queuedAPCode;
        }

        public Map<String,List<PushBackGenerator>> getNamePushBackMapping() {
            return namePushBackMapping;
        }

        public int getContextSeed() {
            return contextSeed;
        }

        public String getStreamName() {
            return streamName;
        }

        public boolean isStreamRef() {
			return streamRef;
		}
        
        /**
         * Returns this for chaining; copies made afterwards keep canInjectWrite false.
         */
        public WalkThroughResult preventWriteInject() {
        	this.preventWriteInject = true;
        	return this;
        }
        
        public boolean canInjectWrite() {
        	return !preventWriteInject;
        }
        
        /**
         * Replaces the list rather than clearing it, so results that share the old list keep their
         * entries.
         */
        public WalkThroughResult emptyQueue() {
        	queuedAPCode = new ArrayList<>(0);
        	return this;
        }
    }
    

}
