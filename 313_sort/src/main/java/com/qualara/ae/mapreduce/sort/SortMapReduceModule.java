/*
 * Exposes the map-reduce sort as a releasable module: it hands the host one sort director shell
 * and reports fixed descriptor strings.
 */
package com.qualara.ae.mapreduce.sort;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * The mapreducesort module.
 */
public class SortMapReduceModule extends AbstractExecutionShellModule implements
		ReleasableModule {

	/**
	 * Created with the module, so every getExecutionShell call returns this same instance.
	 */
	private SortDirectorExecShell myShell = new SortDirectorExecShell();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ExecutionShell getExecutionShell() {
		return myShell;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, but every getter returns a constant
		// literal, so all instances report identical values.
		return new ModuleDescriptor() {
			
			@Override
			public String getVersion() {
				return "3.5.0.0";
			}
			
			@Override
			public String getVendor() {
				return "Acme Analytics";
			}
			
			@Override
			public String getModuleName() {
				return "mapreducesort";
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Analytics 2012";
			}
			
			@Override
			public String getBuild() {
				return "101";
			}
		};
	}
}
