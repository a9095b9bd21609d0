/*
 * Rewrites an execution stream so each task writes to its own outputs. Each transform wraps the
 * stream and every component in copies, then swaps in new component or parameter lists.
 * updateOutputPaths chains them: withDestinationFormat first, then processOutputPaths with a
 * per-task parameter rewrite.
 */
package com.qualara.ae.mapreduce.common;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.stream.Components;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.functional.MonadicIterable;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

public class ExecutionHelpers {

	public static ExecutionStream processOutputPaths(ExecutionStream stream,
			final Path projectPath, final String channelName,
			final Function1<Tuple2<StreamComponent, Parameter>, Parameter> transform) {

		// The file-system service is looked up once, when processOutputPaths is called, and shared
		// by every filter call.
		final FileSystemProvider fs = (FileSystemProvider) ServiceRegistrar.get().getService(
				FileSystemProvider.class);

		return new ExecutionStream(stream) {
			{
				components = new Components(new MonadicIterable<>(
						getComponents()).map(
						new Function1<StreamComponent, StreamComponent>() {
							@Override
							public StreamComponent apply(
									final StreamComponent comp) {
								return new StreamComponent(comp) {
									{

										// drop model destinations that already exist for this channel
										Iterable<Parameter> filter = (new MonadicIterable<>(
												parameters))
												.filter(new Function1<Parameter, Boolean>() {
													@Override
													public Boolean apply(
															Parameter p) {
														// A model destination is dropped when projectPath +
														// destination + channelName already exists; one with
														// a null value is kept.
														if (p.getName()
																.equals("dataModelDestination")
																&& p.getValue() != null) {

															Path value = projectPath
																	.concat(new Path(
																			(String) ((StringParamValue) p
																					.getValue())
																					.getValue()))
																	.appendPart(
																			channelName);

															return !fs
																	.exists(value);
														}
														return true;
													}
												});

										// The transform runs only on the parameters that survive
										// the filter, and it gets the component each one belongs
										// to.
										parameters = new Parameters(
												new MonadicIterable<>(filter)
														.map(new Function1<Parameter, Parameter>() {
															@Override
															public Parameter apply(
																	Parameter p) {
																return transform
																		.apply(new Tuple2<StreamComponent, Parameter>(
																				comp,
																				p));
															}
														}));
									}
								};
							}
						}));
			}
		};
	}

	/**
	 * A task's part files have no extension, so a write component that names no "format" gets the
	 * extension of its destination (e.g. "csv" for "out.csv").
	 */
	public static ExecutionStream withDestinationFormat(ExecutionStream stream) {
		return new ExecutionStream(stream) {
			{
				components = new Components(new MonadicIterable<StreamComponent>(components)
						.map(new Function1<StreamComponent, StreamComponent>() {
							@Override
							public StreamComponent apply(StreamComponent c) {
								Parameters ps = c.getParameters();
								Parameter dest = ps == null ? null : ps.get("dataDestination");
								// The component is returned unchanged when it has no parameters,
								// no string "dataDestination", or already names a format.
								if (dest == null || ps.get("format") != null || !(dest.getValue() instanceof StringParamValue))
									return c;
								String last = new Path(((StringParamValue) dest.getValue()).getValue()).lastPart();
								// lastIndexOf takes the final extension, so "data.tar.gz" gives
								// "gz"; a name with no dot leaves the component as it is.
								final int dot = last.lastIndexOf('.');
								if (dot < 0)
									return c;
								final Parameter format = Parameter.makeStringParam("format", last.substring(dot + 1));
								return new StreamComponent(c) {
									{
										// The format is added to a copy of the component's
										// existing parameters.
										parameters = new Parameters(parameters, new Parameter[] { format });
									}
								};
							}
						}));
			}
		};
	}

	public static ExecutionStream updateOutputPaths(ExecutionStream in,
			Path projectPath, final int taskId) {

		final String channelName = "_";
		// The format must be derived before the destination gets "/part-m-N" appended, since that
		// last part has no dot. The "_" channel means a model destination is dropped when
		// "<project>/<dest>/_" already exists.
		return processOutputPaths(withDestinationFormat(in), projectPath, channelName,
				new Function1<Tuple2<StreamComponent, Parameter>, Parameter>() {

					@Override
					public Parameter apply(Tuple2<StreamComponent, Parameter> p) {

						Parameter param = p._2();
						String pName = param.getName();

						if (pName.equals("dataDestination")) {
							// A struct-valued destination passes through untouched; any other
							// value is cast to a string, so "out/data.csv" with taskId 7 becomes
							// "out/data.csv/part-m-7".
							if (param.getValue() instanceof StructParamValue) {
								return param;
							} else {
								return Parameter.makeStringParam(
										pName,
										((StringParamValue) param.getValue())
												.getValue() + "/part-m-"
												+ taskId);
							}
						} else if (pName.equals("dataModelDestination")
								&& ((param.getValue() != null))) {

							Path value = new Path(
									(String) ((StringParamValue) param
											.getValue()).getValue());

							String dest = value.appendPart(
									"_" + Integer.toString(taskId)).asString();

							if (value.isAbsolute()) {
								dest = "file://" + dest;
							}

							return Parameter.makeStringParam(pName, dest);
						}

						return param;
					}
				});
	}

}
