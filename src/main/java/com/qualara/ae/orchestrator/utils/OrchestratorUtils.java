package com.qualara.ae.orchestrator.utils;

import com.qualara.ae.executiondaemon.server.Daemon;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.orchestrator.commands.StartAslExecution;
import com.qualara.ae.pathservice.PathService;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.ae.asl.compiler.AslRuntime;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.orchestrator.shell.local.EmptyDMChannel;
import com.qualara.ae.orchestrator.shell.local.LocalExecutionConfig;
import com.qualara.ae.security.User;
import com.qualara.analyticframework.api.ComponentOutput;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.IdMapping;
import com.qualara.analyticframework.api.StreamExecutor;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths and builders the engine's commands share.
 */
public class OrchestratorUtils {

    private OrchestratorUtils() {
    }

    /** The temp folder of an execution inside the context folder (e.g. ctx/.temp/eid). */
    public static Path makeFullTempLocation(Path contextPath, String executionId) {
        Path temp = ServiceRegistrar.get().getService(PathService.class).getExecutionTempLocation(executionId);
        return contextPath == null ? temp : contextPath.concat(temp);
    }

    /** A component's path: an absolute one (or one with a scheme) as it is, else inside the context folder. */
    public static String resolvePath(Path contextPath, String path) {
        Path p = new Path(path);
        if (p.isAbsolute() || !p.getScheme().isEmpty() || contextPath == null) {
            return p.asString();
        }
        return contextPath.concat(p).asString();
    }

    /**
     * The data model of the records the execution gives when fed records of the input model: the
     * model of the first record channel it gives to the application, found without running it
     * (the input model when the execution has no component, null when it gives no channel).
     */
    public static DataModel getOutputDataModel(LocalExecution execution, final User user, final Path contextPath,
            DataModel input, AslRuntime aslRuntime) {
        ExecutionStream stream = execution.toExecutionStream();
        if (stream.getComponents().getSize() == 0) {
            return input;
        }
        final RecordChannel in = new EmptyDMChannel(input);
        stream = new ExecutionStream(stream) {
            {
                applicationInputData = new IdMapping<TraversableBuilder<RecordChannel>>(
                        dataConnections.getStartNodes().iterator().next(), AFUtils.toTraversableBuilder(in));
            }
        };
        StreamExecutor executor = StreamExecutor.newExecutor(stream, new ExecutionContext() {
            public String getExecutionId() {
                return "datamodel-" + (user != null ? user.getName() : "");
            }

            public String resolvePath(String path) {
                return OrchestratorUtils.resolvePath(contextPath, path);
            }

            public int getContextSeed() {
                return 0;
            }
        }, new LocalExecutionConfig());
        try {
            for (ComponentOutput out : executor.getOutputs().getItems()) {
                Traversable<RecordChannel> channels = out.getRecordChannels();
                if (channels != null && channels.hasNext()) {
                    return channels.next().getDataModel();
                }
            }
            return null;
        } finally {
            executor.terminate();
        }
    }

    /** Executions run in worker processes only when an execution daemon is registered. */
    public static boolean runOutOfProcess() {
        return ServiceRegistrar.get().getServiceOrNull(Daemon.class) != null;
    }

    /**
     * The parameters of a datawrite component writing with the given writer class to the data
     * destination and, when given, the data model destination.
     */
    public static Parameters buildDefaultWriterParameters(String writerClass, Parameter dataDestination, Parameter dataModelDestination) {
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(dataDestination);
        if (dataModelDestination != null) {
            params.add(dataModelDestination);
        }
        params.add(new Parameter("writer", new StructParamValue(new Parameter("class", new StringParamValue(writerClass)),
                new Parameter("config", new StructParamValue()))));
        return new Parameters(params);
    }

    public static StartAslExecution.Builder makeAslExecutionBuilder() {
        return new StartAslExecution.Builder();
    }

    /**
     * The "format" parameter of a datawrite component that writes with the writer class: the
     * name the class is registered under, else the class name (which the component then reports
     * as having no writer). The compressor names a codec of the sequence-file writer, which takes
     * no other setting here.
     */
    @SuppressWarnings("unchecked")
    public static Parameter buildWriterParameter(String writerClass, String compressorName, String compressorClass) {
        String format = writerClass;
        IODataService io = ServiceRegistrar.get().getServiceOrNull(IODataService.class);
        try {
            String name = io == null ? null
                    : io.getWriterName((Class<? extends Writer>) Class.forName(writerClass, false,
                            OrchestratorUtils.class.getClassLoader()));
            if (name != null) {
                format = name;
            }
        } catch (ClassNotFoundException e) {
            // not in this build: the class name stays
        }
        return Parameter.makeStringParam("format", format);
    }
}
