package com.qualara.ae.mapreduce.union;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Override methods of AbstractExecutionShellModule to provide 
 * module specific entry points such as ExecutionShell, etc.
 * @see AbstractExecutionShellModule
 */
public class UnionMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule{

	
	/**
	 * Returns the execution shell
	 * @see ExecutionShell
	 */
	public ExecutionShell getExecutionShell() {
		return myShell;
	}

	/**
	 * One shell per module instance; getExecutionShell always returns this same object, so every
	 * caller shares it.
	 */
	private UnionDirectorExecShell myShell = new UnionDirectorExecShell();
	
	 @Override
		public ModuleDescriptor getModuleDescriptor() {
			// Each call builds a new descriptor, but every getter returns a fixed literal, so
			// results never differ between calls.
			return new ModuleDescriptor() {
						
				public String getModuleName() {
					return "mapreduceunion";
				}
				
				public String getVendor() {
					return "IBM";
				}
				
				public String getVersion() {					
					return "3.5.0.0";
				}

				public String getBuild() {
					return "406";
				}

				public String getCopyright() {
					return "(c) Copyright IBM Corp. 2012";
				}
			};
		}
}
