/*
 * Plugs a union map-reduce step into the execution-shell framework: the module owns one
 * UnionDirectorExecShell and describes itself through a descriptor of fixed strings.
 */
package com.qualara.ae.mapreduce.union;

import com.qualara.ae.executionshelldef.AbstractExecutionShellModule;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class UnionMapReduceModule extends AbstractExecutionShellModule implements ReleasableModule{

	/**
	 * Created with the module, so every getExecutionShell call returns this same shell object.
	 */
	private UnionDirectorExecShell myShell = new UnionDirectorExecShell();

	@Override
	public ExecutionShell getExecutionShell() {
		return myShell;
	}
	
	/**
	 * Each call builds a new anonymous descriptor, but every value it returns is a constant
	 * literal.
	 */
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor(){
					@Override
					public String getModuleName() {return "mapreduceunion";}

					@Override
					public String getVendor() {return "ExampleVendor";}

					@Override
					public String getVersion() {return "3.5.0.0";}

					@Override
					public String getBuild() {return "3";}

					@Override
					public String getCopyright() {return "(c) Copyright ExampleVendor 2012";}
		};
	}

}
