package com.qualara.ae.orchestrator.director;

import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.utilities.control.ResumeWritable;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds one iteration per execution plan so that the plans can run in parallel
 *
 */
public class ParallelPlanPrep {
	
	/**
	 * For reporting potential partial progress
	 */
	volatile float[] progs = null;
	
	/**
	 * Previous progress
	 */
	float oldProg = 0;
	
	/**
	 * Results of executionplan
	 */
	volatile List<LocInfo> parResults = new ArrayList<LocInfo>();
		
	/**
	 * Whether any plan was canceled
	 */
	volatile boolean canceled;
	
	/**
	 * Error raised by a plan, if any
	 */
	volatile LocException error;
	
	/**
	 * Get resulting execution
	 * @return
	 */
	public ExecutionResults results(){
		// Holds only what plans have reported through onSuccess. Failed or canceled plans add
		// nothing.
		return new ExecutionResults(parResults);
	}
	
	/**
	 * @return True if canceled
	 */
	public boolean isCanceled(){
		return canceled;
	}
	
	/**
	 * @return True if we failed the iteration
	 */
	public boolean isError(){
		// Only the last error reported by any plan is kept, because each onError overwrites the
		// field.
		return error != null;
	}
	
	/**
	 * @return The residual error from composed plans
	 */
	public LocException error(){
		return error;
	}
	
	/**
	 * Build the iteration by distributing the plans
	 * @param plan The plans
	 * @param it Parent iteration
	 * @param doneSig Monitor that a plan is done
	 * @return
	 */
	public Collection<DirectorRunner.Iteration> build(Collection<ExecutionPlan> plan, DirectorRunner.Iteration it,Function1Unit<Tuple2<ExecutionPlan,Integer>> doneSig,ExecutionTracker execTracker){
		//Progress
		progs = new float[plan.size()];

		//Build iterations
		List<DirectorRunner.Iteration> its = new ArrayList<DirectorRunner.Iteration>();
		
		//Index of plan
		int idx = 0;
		
		//Go over plans and build iterations
		for(ExecutionPlan e : plan)
			its.add(new PlanIteration(doneSig,e,idx++,execTracker,it,plan));
		
		//Return iterations
		return its;
	}
	
	/**
	 * Plan Iteration
	 */
	@SuppressWarnings("rawtypes")
	class PlanIteration implements DirectorRunner.Iteration {
		
		/**
		 * DC
		 */
		DirectorCode dc;
		
		/**
		 * Monitor for reporting success
		 */
		ExecutionMonitorBase monitor; 
		
		/**
		 * Signal invoked when plan builds
		 */
		final Function1Unit doneSig;
	
		/**
		 * The plan
		 */
		final ExecutionPlan executionPlan;
		
		/**
		 * Index
		 */
		final int index;
	
		/**
		 * Execution tracker
		 */
		final ExecutionTracker execTracker;
		
		/**
		 * The main iteration
		 */
		final DirectorRunner.Iteration iteration;

		/**
		 * All the plans of which this guy is part of
		 */
		final Collection plans;
		
		/**
		 * Build
		 * @param unit
		 * @param plan
		 * @param i
		 * @param tracker
		 */
		PlanIteration(Function1Unit unit,ExecutionPlan plan,int i,ExecutionTracker tracker,DirectorRunner.Iteration it,Collection collection){
			// dc is created lazily on the first directorCode call. Each plan gets its own monitor,
			// so completions are told apart by index.
			doneSig = unit;
			executionPlan = plan;
			index = i;
			execTracker = tracker;
			iteration = it;
			plans = collection;
			//Don't allocate yet
			dc = null;
			monitor = new PlanMonitor();
		}
		
		/**
		 * Copies the parent's director code once per plan, so setting the plan does not alter the
		 * parent or sibling plans. The plan is set again on every call, and after a cancel or
		 * error dc is dropped, so the next call copies afresh.
		 */
		@Override
		public DirectorCode directorCode() {
			//Get dc
			if(dc == null)
				dc = iteration.directorCode().copy();
			//Set Plan
			dc.setExecutionPlan(executionPlan);
			//Return dc
			return dc;
		}

		@Override
		public int getNumIterations() {
			// This is the number of plans in the group, not a count of runs of this plan.
			return plans.size();
		}

		@Override
		public ExecutionMonitorBase monitor() {
			return monitor;
		}
		
		/**
		 * Notify out progress reporter
		 */
		final void notifyProgress(){
			synchronized(ParallelPlanPrep.this){
			//Progress
			float sum = 0;
			//Aggregate
			for(float f : progs)			
				sum += f;

			//Different
			if(sum > oldProg){
				//Report partial progress
				oldProg = sum;
				
				//Report partial totals
				final float fsum = sum;
				
				//Report
				iteration.monitor().onProgress(new PlanProgress(fsum));
			}
			}
		}

		@Override
		public int iterationNum() {
			// index is the 0-based position of the plan in the collection given to build, and also
			// its slot in progs.
			return index;
		}
		
		/**
		 * Every terminal callback fires doneSig with the plan and its index. onInit is ignored, so
		 * the parent iteration's monitor handles initialisation.
		 */
		class PlanMonitor extends ExecutionMonitorBase {

			/**
			 * Delegate on cancel
			 */
			@Override
			public void onCancel() {
				// canceled is shared by all plans, so one cancel marks the whole group. doneSig
				// still fires so the caller can account for this plan.
				canceled = true;
				dc = null;
				doneSig.apply(new Tuple2(executionPlan,index));
			}

			/**
			 * Delegate on error
			 */
			@Override
			public void onError(LocException cause) {
				error = cause;
				dc = null;
				doneSig.apply(new Tuple2(executionPlan,index));
			}

			/**
			 * Do noting (ignore) as the main director iteration might
			 * have a monitor that will do stuff fetch from the exec info
			 * that might otherwise not have had himself
			 */
			@Override
			public void onInit(ExecutionInfo eInfo) { }

			/**
			 * Capture results and notify sig
			 */
			@Override
			public void onSuccess(ExecutionResults result) {
				// Results from every plan go into one shared list in completion order, not in plan
				// order.
				synchronized(parResults){
					for(LocInfo l : result) 
						parResults.add(l);
				}
				doneSig.apply(new Tuple2(executionPlan,index));
			}
			
			/**
			 * Keep track, and notify parent iteration about the state of us all,ignore granular
			 * individual plan changes, as these eventually will either not matter or will be notified
			 * again by the partial progress frequently enough
			 */
			@Override
			public void onProgress(ExecutionProgress progress) {
				//Set
				progs[index] = progress.getPercent();
				//Notify parent iteration about cluster progress
				notifyProgress();
			}
			
			/**
			 * Delegate on resume to the one of the plan iteration
			 */
			@Override
			public void onResumeState(String name, ResumeWritable resumable) {
				// Without a tracker, resume state from the plan is dropped.
				if(execTracker != null)
					execTracker.notifyResumeState(name, resumable);				
			}
		}
	}
	
	/**
	 * Report partial progress
	 *
	 */
	class PlanProgress implements ExecutionProgress {
		
		/**
		 * Holds the summed per-plan progress, not a percent. Reports only rise, because
		 * notifyProgress reports only when the sum exceeds the previous one.
		 */
		final float sum;
		
		PlanProgress(float f){
			sum = f;
		}
		
		/**
		 * Delegate dedicated to reporting partial progress
		 */
		@Override
		public float getPercent() {
			// Dividing the sum by the plan count gives the mean. For example, with four plans at
			// 1.0, 0.5, 0 and 0, the sum of 1.5 reports 0.375.
			return sum/progs.length;
		}	
	}
}
