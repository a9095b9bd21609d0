/*
 * Exposes a single JoinDirectorExecShell to the execution-shell module framework, along with a
 * descriptor made of fixed identity strings.
 */
package com.qualara.ae.mapreduce.join;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class JoinMapReduceModule extends AbstractExecutionShellModule implements
		ReleasableModule {

	/**
	 * Created once per module instance, so every getExecutionShell call returns this same shell
	 * object.
	 */
	private JoinDirectorExecShell myShell = new JoinDirectorExecShell();

	@Override
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, so callers get equal constant values but
		// never the same object.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "mapreducejoin";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "101";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
		};
	}
}
