/*
 * Exposes a split-file job as a releasable module: the constructor creates one SplitterJob,
 * getExecutionShell returns that same instance on every call, and getModuleDescriptor reports
 * fixed identifying strings.
 */
package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class SplitExecutionEnvModule extends AbstractExecutionShellModule implements ReleasableModule{

	/**
	 * Set once in the constructor, so getExecutionShell never returns null and all callers share
	 * one job.
	 */
	private SplitterJob myShell;
	
	public SplitExecutionEnvModule() {
		myShell = new SplitterJob();
	}
	@Override
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on each call, so two calls give distinct objects
		// with equal values.
		ModuleDescriptor descr = new ModuleDescriptor() {
			
			@Override
			public String getVersion() {
				return "3.0.0.1";
			}
			
			@Override
			public String getVendor() {
				return "Example Vendor";
			}
			
			@Override
			public String getModuleName() {
				return "mapreducesplitfile";
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
			
			@Override
			public String getBuild() {
				return "302";
			}
		};
		return descr;
	}

}
