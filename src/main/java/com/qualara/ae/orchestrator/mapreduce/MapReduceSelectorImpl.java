/*
 * Chooses whether a map/reduce job runs on the runner registered as "hadoop" or the one registered
 * as "m3r". select merges the ASL meta properties into the job, builds both runners from the
 * registrar, then applies a fixed chain of rules in this order: only one runner registered,
 * record-channel input, the configured preference, the targets-per-thread ratio, and finally total
 * input size. Only the size rule marks its choice as switchable, and the heuristics overload of
 * selectMapReduce uses that mark to let a caller's check move the job from m3r to hadoop. When
 * neither runner is registered the result is null.
 */
package com.qualara.ae.orchestrator.mapreduce;

import com.qualara.ae.asl.compiler.terms.MetaProps;
import com.qualara.ae.executionshelldef.ShellContext;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelLocInfo;
import com.qualara.mapreduce.MapReduceRegistrar;
import com.qualara.mapreduce.MapReduceSelector;
import com.qualara.mapreduce.job.JobRunner;
import com.qualara.mapreduce.job.JobRunnerBuilder;
import com.qualara.mapreduce.job.JobSizeMeta;
import com.qualara.mapreduce.job.MapReduceJob;
import com.qualara.mapreduce.job.TargetsSizeAware;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.services.ServiceRegistrar;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MapReduceSelectorImpl implements MapReduceSelector {
	private static final Logger log = Logger.getLogger(MapReduceSelectorImpl.class);

	
	private Selected select(ShellContext ctx, MapReduceJob job) {
		MetaProps mp = ctx.getAslRuntime().getDefinitions().getMetaProps();
		// putAll overwrites any job property that has the same key as a meta property.
		if (mp != null)
			job.getProperties().putAll(mp.toMap());
		Iterable<JobRunnerBuilder> jobRunners = ServiceRegistrar.get()
				.getService(MapReduceRegistrar.class).getJobRunners();
		
		// Both runners are built before any rule is checked, so each select call invokes build on
		// both matching builders.
		JobRunner hadoop = getRunner("hadoop", jobRunners);
		JobRunner m3r = getRunner("m3r", jobRunners);
		
		if (hadoop != null && m3r == null)
			return new Selected(hadoop, false);
		if (hadoop == null && m3r != null)
			return new Selected(m3r, false);
		
		// This check comes before the preference setting, so record-channel input picks m3r even
		// when "preferred.mapreduce" says hadoop.
		if (m3r != null && job.getInputLocations() != null) {
			for (LocInfo lf : job.getInputLocations()) {
				if (lf instanceof RecordChannelLocInfo) {
					if (log.isEnabledFor(Level.DEBUG))
						log.debug("RecordChannelLocInfo: => M3R env chosen");	
					return new Selected(m3r, false);
				}
			}
		}
			
		if (hadoop != null && m3r != null) {
			// Any value other than "m3r" or "hadoop" falls through to the later rules.
			String name = Config.getString("preferred.mapreduce");
			if (name != null) {
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("preferred.mapreduce: => " + name);	
				if (name.equals("m3r"))
					return new Selected(m3r, false);
				if (name.equals("hadoop"))
					return new Selected(hadoop, false);
			}
		}
		
		
		
		// This rule is reached only when both runners or neither are registered. Integer division
		// is used: with 40 targets, 8 threads and a threshold of 10, 40/8 = 5 < 10 picks m3r,
		// while 200 targets give 25 and pick hadoop. If any of the three values is missing or not
		// positive, the size rule decides instead.
		if (job instanceof TargetsSizeAware) {
			int targetNum = ((TargetsSizeAware)job).getNumberOfTargets();
			Long threadNum = Config.getLong("mmr.threads"); 
			Long threshold = Config.getLong("mmr.taskparallel.targets.threshold");
			if (targetNum > 0 && threadNum != null && threadNum > 0 && threshold != null && threshold  > 0) {
				if (targetNum / threadNum < threshold) {
					if (log.isEnabledFor(Level.DEBUG))
						log.debug("Chose M3R env for targetNum: " + targetNum +" threadNum: " + threadNum + " threshold: " + threshold );
					return new Selected(m3r, false);
				} 
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("Chose hadoop env for targetNum: " + targetNum +" threadNum: " + threadNum + " threshold: " + threshold );
				return new Selected(hadoop, false);
			}
		}
			
			
		// -1 marks an unknown size; it fails the totalSize > 0 test, so hadoop is chosen.
		long totalSize = -1;
		if (job instanceof JobSizeMeta)
			totalSize = ((JobSizeMeta)job).getTotalSize();
		// The default is 128 MiB (134217728 bytes): a 50 MiB job goes to m3r, a 200 MiB job goes
		// to hadoop.
		final long threashold = Config.getLong("mmr.upper.bound.threshold", 128L * 1024 * 1024);
		
		if (hadoop != null && m3r != null) {
			if (totalSize > 0 && totalSize <= threashold) {
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("Small size data => use M3R env");
				// true is set only here, so only a size-based m3r choice can be overruled by the
				// heuristics.
				return new Selected(m3r, true);
			}
			if (log.isEnabledFor(Level.DEBUG))
				log.debug("Could not compute the total size or it is bigger then the threshold .. use Hadoop totalSize: " 
						+ totalSize + " threashold: " + threashold);
				return new Selected(hadoop, false);
		}
		return null;
	}
	

	/**
	 * Calls build on the first builder whose name equals match exactly, and returns null if no
	 * builder matches.
	 */
	private JobRunner getRunner(String match, Iterable<JobRunnerBuilder> jobRunners) {
		for (JobRunnerBuilder jobRunner: jobRunners) {
			String name = jobRunner.getName();
			if (name.equals(match)) {
				JobRunner runner = jobRunner.build();
				return runner;
			}
		}
		return null;
	}

	
	public JobRunner selectMapReduce(ShellContext ctx, MapReduceJob job,
			Function1<JobRunner, Boolean> heuristics) {
		Selected sel =  this.select(ctx, job);
		if (sel == null)
			return null;
		// The runner is replaced only when the size rule chose it, its system info names it "m3r"
		// and heuristics returns false; the hadoop runner is then built again from a fresh
		// registrar lookup.
		if (sel.canSwitchRunner) {// M3R selected 
			if (sel.runner.getSystemInfo().getName().equals("m3r")) {
				if (!heuristics.apply(sel.runner)) {// check heuristics 
					Iterable<JobRunnerBuilder> jobRunners = ServiceRegistrar.get()
							.getService(MapReduceRegistrar.class).getJobRunners();
					if (log.isEnabledFor(Level.DEBUG))
						log.debug("Heuristics applied to select Map/reduce => hadoop");	
					return getRunner("hadoop", jobRunners);
					
				}
			}
		}
		return sel.runner;
	}

	/**
	 * This overload ignores the switch flag, so a size-based m3r choice always stands.
	 */
	public JobRunner selectMapReduce(ShellContext ctx, MapReduceJob job) {
		Selected sel = this.select(ctx, job);
		return sel != null ? sel.runner : null;
	}

	/**
	 * Pairs the chosen runner with whether heuristics may replace it.
	 */
	private class Selected {
		JobRunner runner;
		boolean canSwitchRunner;
		public Selected(JobRunner runner, boolean canSwitchRunner) {
			super();
			this.runner = runner;
			this.canSwitchRunner = canSwitchRunner;
		}
	}

}
