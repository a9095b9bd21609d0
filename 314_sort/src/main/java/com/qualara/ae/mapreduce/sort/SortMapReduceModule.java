package com.qualara.ae.mapreduce.sort;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * A module to add the sort interface to the execution director shell
 *
 */
public class SortMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule {

	/**
	 * The execution shell which contains all the logic to do the MapReduce job
	 */
	private SortDirectorExecShell myShell = new SortDirectorExecShell();
	
	/**
	 * Always returns the same shell instance, created once with this module, so every caller
	 * shares its state.
	 */
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new descriptor object, but every value it reports is a fixed literal.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "mapreducesort";
			}
			
			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0";
			}
			
			@Override
			public String getBuild() {
				return "29";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
		};
	}

}
