package com.qualara.ae.binningexecutionshell;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.terms.json.JObject;
import com.qualara.ae.asl.compiler.types.AnyType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ShellRunner;
import com.qualara.ae.executionshelldef.ShellSpecs;
import com.qualara.ae.orchestrator.shell.local.LocalShellRunner;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.stream.StreamComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * The shell "binning": the segments that bin a field run on it, in this process. Its ASL function
 * {@code bin({"field": "score", "bins": 4, "name": "score_bin"})} adds to each record the number
 * (1 to bins) of the equal-width interval of the field's range its value falls in ({@link BinComponent}).
 */
public class BinningExecutionShell implements ExecutionShell {

	public static final String NAME = "binning";

	public ShellSpecs getSpecs() {
		return new ShellSpecs() {
			public String getName() {
				return NAME;
			}
		};
	}

	public ShellRunner getRunner() {
		return new LocalShellRunner(true);
	}

	public FunctionDef[] getAslFunctions() {
		return new FunctionDef[] { new Bin() };
	}

	static class Bin extends FunctionDef {
		public String getName() {
			return "bin";
		}

		public FunctionType getType() {
			return new FunctionType(AnyType.get(), AnyType.get());
		}

		public Object apply(Object arg) {
			if (!(arg instanceof JObject) || ((JObject) arg).getString("field") == null)
				throw new IllegalArgumentException("bin needs {\"field\": ...}");
			JObject conf = (JObject) arg;
			List<Parameter> params = new ArrayList<Parameter>();
			for (String name : conf.getFields()) {
				Object v = conf.get(name);
				params.add(Parameter.makeStringParam(name, v == null ? null : v.toString()));
			}
			StreamComponent c = new StreamComponent.Builder().setModuleId(BinComponent.ID).setComponentId(BinComponent.ID)
					.setParameters(new Parameters(params)).build();
			return new ComponentCode(c).setShellName(NAME);
		}
	}
}
