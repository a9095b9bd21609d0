/*
 * Tests the code built from ASL programs. The first test registers stub functions read, filter and
 * write that return plan objects, compiles a pipeline into a LocalExecution, and checks its input
 * and output locations, its component stream and moving its output. The other tests need no
 * server: Step, branch and Represent assemble push-back trees by hand to check how
 * MultiBranchPushBack resolves branches and named references into substreams. The last test checks
 * that withBranch changes only the copy's input locations.
 */
package com.qualara.ae.aslcodegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.qualara.ae.asl.compiler.AslCompiler;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.types.AnyType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.compiler.types.StringType;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.SubstreamsAware;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class CodeGenerationTest {

	/**
	 * Sets both the module id and the component id to name and gives the component a single string
	 * parameter.
	 */
	private static StreamComponent component(String name, String param, String value) {
		return new StreamComponent.Builder().setModuleId(name).setComponentId(name)
				.setParameters(new Parameters(Parameter.makeStringParam(param, value))).build();
	}

	/** A program function of one String argument giving the code that make builds. */
	private static FunctionDef codeFunction(final String name, final java.util.function.Function<String, Code> make) {
		// Typed String => Any; apply casts its argument to String before handing it to make.
		return new FunctionDef() {
			public String getName() {
				return name;
			}

			public FunctionType getType() {
				return new FunctionType(StringType.get(), AnyType.get());
			}

			public Object apply(Object arg) {
				return make.apply((String) arg);
			}
		};
	}

	@Test
	void runProgramTurnsAStreamIntoAPlanOfComponents() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "aslfunctionsprovider");
		ServerMain server = ServerMain.start(settings);
		try {
			FunctionHolder funcs = ServiceRegistrar.get().getService(FunctionHolder.class);
			// The stub read wraps an InputDataComponent whose input location is the path it was
			// given.
			funcs.addFunction(codeFunction("read", p -> new LocalExecution(
					new InputDataComponent(component("reader", "dataSource", p), new FileLocInfo(new Path(p))))));
			funcs.addFunction(codeFunction("filter", c -> new ComponentCode(component("filter", "condition", c))));
			// write adds its destination to the public outputLocations list, which
			// getOutputLocations reports.
			funcs.addFunction(codeFunction("write", p -> {
				OutputDataComponent w = new OutputDataComponent(component("datawrite", "dataDestination", p));
				w.outputLocations.add(new FileLocInfo(new Path(p)));
				return w;
			}));
			// The value in carries the input path into read, and each arrow passes the previous
			// step's code on to the next call.
			Code code = new AslCompiler(funcs).compile(
					"val in = \"/data/in.csv\"\nread(in) -> filter(\"x > 1\") -> write(\"/data/out.csv\")")
					.runProgram();
			LocalExecution plan = (LocalExecution) code;
			assertEquals("[/data/in.csv]", plan.getInputLocations().toString());
			assertEquals("[/data/out.csv]", plan.getOutputLocations().toString());
			ExecutionStream stream = plan.toExecutionStream();
			List<String> ids = new ArrayList<>();
			stream.getComponents().forEach(c -> ids.add(c.toString()));
			// Components are numbered 0 to 2 in pipeline order and print as
			// index:module/component.
			assertEquals("[0:reader/reader, 1:filter/filter, 2:datawrite/datawrite]", ids.toString());
			// Each component connects to the next, and the last one connects to the application.
			assertEquals("[(0,1), (1,2), (2,application)]", stream.getDataConnections().getConnections().toString());

			// _2 of the pair is the write component; moving it to /results keeps the file name
			// out.csv, derives the data model file from it and rewrites the dataDestination
			// parameter.
			OutputDataComponent moved = plan.excludeWriteComponent()._2().withOutputLocations(new Path("/results"));
			assertEquals("[/results/out.csv]", moved.getOutputLocations().toString());
			assertEquals("/results/datamodel_out.csv.xml", moved.getDataModelLocation().toString());
			assertEquals("/results/out.csv", moved.getComponent().getParameters().get("dataDestination").getValue().getRawValue());
		} finally {
			server.stop();
		}
	}

	/** A push-back step that refuses to follow a step named "no", and records its substreams. */
	static class Step implements PushBackGenerator, SubstreamsAware {
		/**
		 * validate throws IllegalStateException carrying this step's name when the step before it
		 * is a Step named "no", and otherwise returns this; generate passes its input through, and
		 * getOutDataModel and assimilate return null.
		 */
		final String name;
		List<Tuple2<String, List<PushBackGenerator>>> substreams;

		Step(String name) {
			this.name = name;
		}

		public PushBackGenerator validate(PushBackGenerator prev) {
			if (prev instanceof Step && ((Step) prev).name.equals("no")) {
				throw new IllegalStateException(name);
			}
			return this;
		}

		public String getEnvironmentName() {
			return "test";
		}

		public String getName() {
			return name;
		}

		public com.qualara.pushback.code.PushBack generate(com.qualara.pushback.code.PushBack previous) {
			return previous;
		}

		public com.qualara.datamodel.DataModel getOutDataModel() {
			return null;
		}

		public PushBackGenerator assimilate(PushBackGenerator other) {
			return null;
		}

		/**
		 * Keeps the given list, so the test can read back what the owning node handed over.
		 */
		public void setSubstreams(List<Tuple2<String, List<PushBackGenerator>>> substreams) {
			this.substreams = substreams;
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * Builds a Code named after the stream, with one Represent per step in the given order.
	 */
	static Code branch(String streamName, String... steps) {
		Code b = new Code().setStreamName(streamName);
		for (String s : steps) {
			b.getMembers().add(new Represent(new PushBackCode(new Step(s))));
		}
		return b;
	}

	/**
	 * A Code member that exposes its PushBackCode through PushBackRepresent.
	 */
	static class Represent extends Code implements PushBackRepresent {
		final PushBackCode code;

		Represent(PushBackCode code) {
			this.code = code;
		}

		public PushBackCode getPushBackCode() {
			return code;
		}
	}

	@Test
	void multiBranchPushBackCollectsTheSubstreamsOfItsBranches() {
		Step join = new Step("join");
		MultiBranchPushBack node = new MultiBranchPushBack(join);
		node.getMembers().add(branch("left", "scan", "select"));
		node.getMembers().add(new CodeRef("shared"));
		List<PushBackGenerator> shared = new ArrayList<>(List.of(new Step("table")));
		// The literal branch and the CodeRef, looked up as "shared" in the map, both resolve;
		// resolve returns the node itself, and join receives one (name, generators) pair per
		// member in member order.
		assertSame(node, node.resolve(Map.of("shared", shared)));
		assertEquals("[(left,[scan, select]), (shared,[table])]", join.substreams.toString());

		MultiBranchPushBack refused = new MultiBranchPushBack(new Step("union"));
		// "select" follows "no", so its validate throws.
		refused.getMembers().add(branch("right", "no", "select"));
		// The refusal makes resolve return null, yet resolved() is true, so the node is not left
		// waiting to be resolved again.
		assertNull(refused.resolve(Map.of()));
		assertEquals(true, refused.resolved());
	}

	@Test
	void withBranchMovesTheCopysInputsAndLeavesTheOriginalsAlone() {
		InputDataComponent read = new InputDataComponent(component("read", "location", "/in.csv"), new FileLocInfo(new Path("/in.csv")));
		LocalExecution ex = new LocalExecution(read);
		// The copy gets branch "b1"; the check on read below shows the component shared by the
		// original keeps a null branch.
		LocalExecution copy = ex.withBranch("b1");
		assertNull(read.getInputLocations().get(0).getBranch());
		assertEquals("b1", ((InputDataComponent) copy.getMembers().get(0)).getInputLocations().get(0).getBranch());
		assertEquals("b1", copy.getInputLocations().get(0).getBranch());
	}
}
