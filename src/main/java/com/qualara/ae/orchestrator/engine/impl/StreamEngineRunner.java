/*
 * Runs a compiled stream as a sequence of plan nodes, one engine command per node, and keeps the
 * state that flows between them. run builds and optimizes a runtime plan, drops nodes already
 * finished on resume, then executes each remaining node in order, either as a pushback
 * transformation or as an execution of generated code. A SegmentMonitor, wrapped in an inner
 * tracker, updates this object's reader, data model, stream-reference and progress fields after
 * each node, and the next node reads them. write and read store and restore that state in a fixed
 * binary layout, so an interrupted run can continue from the last finished node.
 */
package com.qualara.ae.orchestrator.engine.impl;

import com.qualara.ae.asl.compiler.AslRuntime;
import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.CodeRef;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.executionshelldef.PostExecutionActions;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.orchestrator.commands.def.EngineCommand;
import com.qualara.ae.orchestrator.commands.impl.PushBackCommand;
import com.qualara.ae.orchestrator.commands.impl.StartCodeExecution;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.orchestrator.engine.ExecutionTrackerBase;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.ae.orchestrator.engine.impl.event.ExecutionPlanEvent;
import com.qualara.ae.orchestrator.executionplan.ExecutionNode;
import com.qualara.ae.orchestrator.executionplan.ExecutionPlanEngine;
import com.qualara.ae.orchestrator.executionplan.PlanNode;
import com.qualara.ae.orchestrator.executionplan.PushBackNode;
import com.qualara.ae.orchestrator.executionplan.RuntimePlan;
import com.qualara.ae.orchestrator.resume.OrchestrationResumeState;
import com.qualara.ae.orchestrator.resume.ResumeService;
import com.qualara.ae.orchestrator.utils.ChannelsUtils;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.sharedobjectmodel.locations.ContainerFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelLocInfo;
import com.qualara.analyticframework.api.listeners.RecordListener;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.control.Cancelable;
import com.qualara.utilities.control.ResumeReadable;
import com.qualara.utilities.control.ResumeWritable;
import com.qualara.utilities.format.FormatReader;
import com.qualara.utilities.format.FormatWriter;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Acts as its own resume reader and writer: getResumeReader and getResumeWriter both return this.
 */
public class StreamEngineRunner implements OrchestrationResumeState, Cancelable, ResumeReadable, ResumeWritable, FormatReader<DataInput>, FormatWriter<DataOutput> {
    protected ExecutionInfo executionInfo;
    protected Locale locale;
    protected RecordListener recordListener;
    protected Code code;
    protected AslRuntime aslRuntime;
    protected RecordChannelLocInfo applicationData;
    protected String asl;
    protected boolean isResume;
    protected PostExecutionActions postActions;
    private int contextSeed;
    // Resume info
    ExecutionType currentExecution;
    /**
     * Reader prepended to the next execution segment. It is set by SegmentMonitor.resolveResults
     * and saved for resume.
     */
    InputDataComponent injectReader;
    /**
     * Output model of the last unreferenced segment. It becomes the input model of the next
     * execution and is used by pushbacks and by exposeRecordChannels.
     */
    DataModel nextDataModel;
    /**
     * Output file locations of the last execution segment, used as input of the next pushback.
     */
    List<FileLocInfo> nextTransformInputPath;
    boolean currentIsReferenced;
    String currentStreamName;
    /**
     * Readers of referenced streams, keyed by stream name. runExecution resolves CodeRefs and
     * referenced segments against it.
     */
    Map<String, InputDataComponent> streamRefs = new HashMap<>();
    /**
     * Data models of referenced streams, keyed by name and filled by SegmentMonitor.onDataModel.
     */
    Map<String, DataModel> dmRefs = new HashMap<>();
    final static Logger log = Logger.getLogger(StreamEngineRunner.class);
    /**
     * Container locations of intermediate segments, added to the final results.
     */
    List<ContainerFileLocInfo> containersLocations = new ArrayList<>();
    /**
     * Volatile so a cancel from another thread is seen by the run loop. The loop checks it only
     * between nodes, so a node already running is not stopped here.
     */
    private volatile boolean canceled = false;
    /**
     * Count of finished nodes. SegmentMonitor raises it, write saves it, and discardExecutedPlans
     * uses it on resume.
     */
    int segmentCount = 0;
    /**
     * Last progress passed to the outer tracker. SegmentMonitor only reports values at or above
     * it.
     */
    float toalProgress = 0f; // for getting normalized percent

    /**
     * Data model, container and record channel locations pass through unchanged. Each other file
     * location is tried as a record channel file location named after the last part of its path,
     * built with nextDataModel and the execution's user. The replacement is used only when it
     * yields a record channel, which is then closed; otherwise the original location is kept.
     */
    final ExecutionResults exposeRecordChannels(ExecutionResults res) {
        List<LocInfo> l = new ArrayList<>();
        for (LocInfo locInfo : res)
            if (locInfo instanceof DataModelFileLocInfo)
                l.add(locInfo);
            else if (locInfo instanceof ContainerFileLocInfo)
                l.add(locInfo);
            else if ((Object) locInfo instanceof RecordChannelFileLocInfo)
                l.add(locInfo);
            else if (locInfo instanceof FileLocInfo) {
                FileLocInfo fli = (FileLocInfo) locInfo;
                Object o = fli;
                RecordChannelFileLocInfo rcFile = ChannelsUtils.buildRecordChannelFileLocInfo(fli.withUser(executionInfo.getUser()), nextDataModel, fli.getPath().lastPart());
                if (rcFile != null) {
                    RecordChannel rch = rcFile.getRecordChannel();
                    if (rch != null) {
                        rcFile.close();
                        o = rcFile;
                    }
                }

                ((List) l).add(o);
            }
        return new ExecutionResults(l);
    }

    /**
     * The same outer tracker is both the monitor's parent and the target of its completion and
     * progress reports. totalSegments is the number of plan nodes.
     */
    private ExecutionTracker makeTracker(ExecutionTracker tracker, int totalSegments) {
        return new ExecutionTrackerBase(new SegmentMonitor(this, tracker, totalSegments, tracker));
    }

    /**
     * Wires the previous segments' output into this one. The injected reader is used if there is
     * one; otherwise a referenced segment gets the cached reader of its stream name. An
     * unreferenced segment also receives nextDataModel as its input model.
     */
    private void runExecution(ExecutionCode ec, ExecutionTracker tracker, boolean resume) {
        if (injectReader != null)
            ec.prepend(injectReader);
        else if (ec.isReferenced())
            if (streamRefs.containsKey(currentStreamName))
                ec.prepend(streamRefs.get(currentStreamName));

        if (!currentIsReferenced && nextDataModel != null)
            ec.setInputDataModel(nextDataModel);

        // After postProcess, every CodeRef whose name has a cached stream reader is replaced by
        // code made of that reader, with the reference name as stream name. References without a
        // reader are left as they are.
        ExecutionCode executionCode = ec.postProcess();
        // resolve references with the previous outputs
        executionCode = executionCode.map(new Function1<Code, Code>() {

            @Override
            public Code apply(Code c) {
                if ((Object) c instanceof CodeRef) {
                    CodeRef r = (CodeRef) (Object) c;
                    InputDataComponent input = streamRefs.get(r.getReferenceName());
                    if (input != null)
                        return new Code().add(input).setStreamName(r.getReferenceName());
                }

                return c;
            }
        });
        // run clears isResume after the first execution node, so only that node gets this
        // function. Each shell state is loaded by name from the resume store, matching what
        // SegmentMonitor.onResumeState saved.
        if (resume) // resumed execution
            executionCode.setResumeStateFunction(new ExecutionCode.ResumeFunc() { // locate resume state

                @Override
                public void apply(String name, ResumeReadable readable) {
                    ResumeService resume = (ResumeService) ServiceRegistrar.get().getService(ResumeService.class);
                    resume.getResumeStore().loadExecutionShellState(name, executionInfo, readable);
                    if (log.isEnabledFor(Level.DEBUG))
                        log.debug("Execution ID " + executionInfo.getExecutionId() + " Read shell resume state " + name);
                }
            });
        // Built as a non-async, non-history command whose parent is this execution, carrying the
        // runner's locale, seed, runtime and record listener.
        StartCodeExecution command = new StartCodeExecution.Builder().
                setExecutionData(executionCode)
                .setContextPath(executionInfo.getContextPath())
                .setProjectName(executionInfo.getProjectName())
                .setLocale(locale)
                .setContextSeed(contextSeed)
                .setAslRuntime(aslRuntime)
                .setRecordListener(recordListener)
                .setAsync(false)
                .setHistoryEligible(false)
                .setParentExecutionId(executionInfo.getExecutionId())
                .build();

        AnalyticEngine engine = (AnalyticEngine) ServiceRegistrar.get().getService(AnalyticEngine.class);
        engine.execute(executionInfo.getUser(), command, new ExecutionMonitorBase(tracker));
    }

    /**
     * The pushback takes the current data model, the input paths from the last execution segment
     * and the sequence number that run raises for each pushback node.
     */
    private void runTransformations(PushBackNode transforms, ExecutionTracker tracker, int pushBackSequence) {
        EngineCommand command = new PushBackCommand(transforms, pushBackSequence) {

            {
                dataModel = nextDataModel;
                contextSeed = StreamEngineRunner.this.contextSeed;
                aslRuntime = StreamEngineRunner.this.aslRuntime;
                inputPath = nextTransformInputPath;
                locale = StreamEngineRunner.this.locale;
                contextPath = executionInfo.getContextPath();
            }

            @Override
            public boolean isAsynchronous() {
                return false;
            }

            @Override
            public boolean isHistoryEligible() {
                return false;
            }

            @Override
            public String getParentExecutionId() {
                return executionInfo.getExecutionId();
            }

        };
        AnalyticEngine aEngine = (AnalyticEngine) ServiceRegistrar.get().getService(AnalyticEngine.class);
        aEngine.execute(executionInfo.getUser(), command, new ExecutionMonitorBase(tracker));
    }

    public void run(final ExecutionTracker tracker) {
        // Read before code is released below. Every command built by runExecution and
        // runTransformations carries this seed.
        contextSeed = code.getContextSeed();
        ExecutionPlanEngine executionPlanEngine = new ExecutionPlanEngine(executionInfo, tracker).setPathFunc(new Function1<Path, Path>() {

            @Override
            public Path apply(Path arg) {
                // Relative paths from the plan engine are placed under this execution's temp
                // location in the context path.
                return OrchestratorUtils.makeFullTempLocation(executionInfo.getContextPath(), executionInfo.getExecutionId()).concat(arg);
            }

        });
        RuntimePlan plan = executionPlanEngine.run(code);
        code = null; // gc hint
        plan.optimize();

        // bellow is code run with the provided defined plan
        ExecutionTracker innerTracker = makeTracker(tracker, plan.getNumberOfNodes());
        // Recording the temp location lets deleteTemps remove it when no notification producer is
        // present.
        innerTracker.notifyTempPath(OrchestratorUtils.makeFullTempLocation(executionInfo.getContextPath(), executionInfo.getExecutionId()).asString());

        int pushBackSequence = 1;
        int planIndex = 0;

        Iterator<PlanNode> it = plan.iterator();
        // On resume, segmentCount nodes are dropped first. If none remain, the outer tracker is
        // told the run completed with no results, and the SegmentMonitor is never used.
        discardExecutedPlans(it);
        if (!it.hasNext()) {
            tracker.notifyCompleted(new ExecutionResults(new LocInfo[0])); // nothing to do
            return;
        }
        while (it.hasNext() && !canceled) {
            PlanNode planNode = it.next();
            it.remove();

            if (planNode instanceof PushBackNode) {

                // A plan event is sent only when both services are registered; the pushback runs
                // either way.
                NotificationProducer service = (NotificationProducer) ServiceRegistrar.get().getServiceOrNull(NotificationProducer.class);
                AnalyticEngine engine = (AnalyticEngine) ServiceRegistrar.get().getServiceOrNull(AnalyticEngine.class);
                if (service != null && engine != null)
                    service.notify(new ExecutionPlanEvent(planNode, executionInfo.getUser(), engine.getRootExecution(executionInfo.getUser(), executionInfo.getExecutionId())));

                if (log.isEnabledFor(Level.DEBUG))
                    log.debug("Run pushback node ...");

                currentExecution = ExecutionType.PUSHBACK;
                runTransformations((PushBackNode) planNode, innerTracker, pushBackSequence);
                pushBackSequence++;
            } else if (planNode instanceof ExecutionNode) {
                if (log.isEnabledFor(Level.DEBUG))
                    log.debug("Run execution node ...");
                currentExecution = ExecutionType.EXECUTION;

                // run
                ExecutionCode executionCode = ((ExecutionNode) planNode).getExecutionCode();
                // planIndex counts nodes taken in this call, so application data reaches the first
                // node only when that node is an execution node.
                if (planIndex == 0 && applicationData != null)
                    executionCode = executionCode.withInputLocations(new LocInfo[]{applicationData});

                // SegmentMonitor reads these to decide where the segment's reader and data model
                // go.
                currentIsReferenced = executionCode.isReferenced(); // cache these values for tracker if task completed
                currentStreamName = executionCode.getStreamName();
                runExecution(executionCode, innerTracker, isResume);
                isResume = false;
            }
            planIndex++;
        }
    }

    /**
     * Removes up to segmentCount nodes from the front. With segmentCount 2 and a plan of five
     * nodes, the loop in run starts at the third.
     */
    private void discardExecutedPlans(Iterator<PlanNode> it) { // if resumed, clean plans that were executed
        for (int i = 0; i < segmentCount; i++)
            if (it.hasNext()) {
                it.next();
                it.remove();
            }
    }

    public void cancel() {
        canceled = true;
    }

    /**
     * Stored in currentExecution. SegmentMonitor checks it so that pushback output never replaces
     * nextTransformInputPath.
     */
    enum ExecutionType {

        EXECUTION, PUSHBACK
    }

    // Resume

    public void write(DataOutput out) {
        // Layout, in order: a flag, count and key/reader pairs for stream references; a flag and
        // the reader to inject; a flag and the data model XML; a flag, count and pushback input
        // locations; then segmentCount. An empty map or list is written as a false flag only. An
        // IOException becomes a LocException.
        try {

            // STREAM REFS
            boolean hasStreamRefs = streamRefs.size() > 0;
            out.writeBoolean(hasStreamRefs);
            if (hasStreamRefs) {
                out.writeInt(streamRefs.size());
                for (Map.Entry<String, InputDataComponent> e : streamRefs.entrySet()) {
                    out.writeUTF(e.getKey());
                    // write hr loc data reader
                    writeReader(out, e.getValue());

                }
            }

            // READER TO BE INJECTED
            boolean hasNextReader = injectReader != null;
            out.writeBoolean(hasNextReader);
            if (hasNextReader) {
                writeReader(out, injectReader);
            }

            // DATA MODEL
            boolean hasNextDataModel = nextDataModel != null;
            out.writeBoolean(hasNextDataModel);
            if (hasNextDataModel) {
                writeString(out, nextDataModel.toXmlString());
            }

            // PUSHBACK INPUT
            boolean hasPushbackInputPaths = nextTransformInputPath != null && nextTransformInputPath.size() > 0;
            out.writeBoolean(hasPushbackInputPaths);
            if (hasPushbackInputPaths) {
                int size = nextTransformInputPath.size();
                out.writeInt(size);
                for (FileLocInfo l : nextTransformInputPath)
                    l.write(out);
            }

            out.writeInt(segmentCount);

            if (log.isEnabledFor(Level.DEBUG))
                log.debug("Execution ID " + executionInfo.getExecutionId() + " Wrote orchestration resume state successfully");
        } catch (IOException e) {
            throw new LocException(ApplicationCode.CANNOT_WRITE_RESUME_STATE, e);
        }
    }

    /**
     * Writes the reader's input count, its file locations, then its output data model as XML;
     * readReader reads them back in the same order.
     */
    private void writeReader(DataOutput out, InputDataComponent comp) throws IOException {
        DataModel dm = comp.getOutputDataModel();
        Collection<LocInfo> inputs = comp.getInputLocations();
        // above must contain only FILELOCIFNO , otherwise we must throw ex
        out.writeInt(inputs.size());
        for (LocInfo locInfo : inputs)
            if (locInfo instanceof FileLocInfo) {
                FileLocInfo fli = (FileLocInfo) locInfo;
                fli.write(out);
            }

        writeString(out, dm.toXmlString());
    }

    private InputDataComponent readReader(DataInput in) throws IOException {
        List<FileLocInfo> inputs = new ArrayList<>();
        int len = in.readInt();
        for (int i = 0; i < len; i++) {
            FileLocInfo fli = new FileLocInfo();
            fli.read(in);
            // Restored locations get the current execution's user, and the reader is rebuilt with
            // the registered builder.
            inputs.add(fli.withUser(executionInfo.getUser()));
        }

        DataModel dm = new DataModel();
        String dmXml = readStrig(in);
        dm.fromXMLString(dmXml);
        return ((ReadWriteInjector) ServiceRegistrar.get().getService(ReadWriteInjector.class)).getBuilder().buildReader(executionInfo.getContextPath(), dm, inputs);
    }

    @Override
    public void read(DataInput in) {
        // Fields must be read in the exact order write produced them. Everything is parsed into
        // locals and assigned only at the end, so an IOException partway through leaves the
        // runner's fields as they were and only logs a warning. segmentCount then keeps its
        // earlier value, which decides how many nodes run skips.
        try {
            Map<String, InputDataComponent> streamRefs_l = new HashMap<>();
            InputDataComponent injectReader_l = null;
            DataModel nextDataModel_l = null;
            List<FileLocInfo> nextTransformInputPath_l = null;
            int segmentCount_l = 0;
            // STREAM REFS

            boolean hasStreamRefs = in.readBoolean();

            if (hasStreamRefs)
                for (int len = in.readInt(), i = 0; i < len; i++) {   // streamRefs
                    String key = in.readUTF();
                    InputDataComponent comp = readReader(in);
                    streamRefs_l.put(key, comp);

                }
            // READER TO INJECT

            boolean hasNextReader = in.readBoolean();
            if (hasNextReader)
                injectReader_l = readReader(in);
            // DATA MODEL
            boolean hasNextDataModel = in.readBoolean();
            if (hasNextDataModel) {
                nextDataModel_l = new DataModel();
                nextDataModel_l.fromXMLString(readStrig(in));
            }

            // PUSHBACK INPUTS

            boolean hasPushbackInputPaths = in.readBoolean();
            if (hasPushbackInputPaths) {
                int size = in.readInt();
                // The list is created only for a positive count, and write never sets this flag
                // for an empty list.
                if (size > 0 && nextTransformInputPath_l == null)
                    nextTransformInputPath_l = new ArrayList<>();

                for (int i = 0; i < size; i++) {
                    FileLocInfo fli = new FileLocInfo();
                    fli.read(in);
                    nextTransformInputPath_l.add(fli);
                }
            }

            segmentCount_l = in.readInt();

            if (log.isEnabledFor(Level.DEBUG))
                log.debug("Execution ID " + executionInfo.getExecutionId() + " Read orchestration resume state successfully");

            // Only these five fields are restored; the other resume-info fields keep their current
            // values.
            streamRefs = streamRefs_l;
            injectReader = injectReader_l;
            nextDataModel = nextDataModel_l;
            nextTransformInputPath = nextTransformInputPath_l;
            segmentCount = segmentCount_l;
        } catch (IOException e) {
            if (log.isEnabledFor(Level.WARN))
                log.warn("Cannot read orchestratiom resume state. The entire stream will be re-executed.");
        }
    }

    @Override
    public FormatReader<DataInput> getResumeReader() {
        return this;
    }

    @Override
    public FormatWriter<DataOutput> getResumeWriter() {
        return this;
    }

    /**
     * Writes a null flag, then a length and the UTF-8 bytes, so data model XML is not bound by
     * writeUTF's 65535-byte limit. Example: "ab" is written as false, 2, then its two bytes, and
     * null is written as true alone.
     */
    private static void writeString(DataOutput out, String str) throws IOException {
        if (str == null)
            out.writeBoolean(true);
        else { // write the str byte stream
            out.writeBoolean(false);
            byte[] strBytes = str.getBytes("UTF-8");
            out.writeInt(strBytes.length);
            out.write(strBytes);
        }
    }

    /**
     * true yields null; otherwise it reads a byte count and then that many UTF-8 bytes.
     */
    private static String readStrig(DataInput in) throws IOException {
        boolean isNull = in.readBoolean();
        if (isNull)
            return null;

        int length = in.readInt();
        byte[] strBytes = new byte[length];
        in.readFully(strBytes);
        return new String(strBytes, "UTF-8");
    }
}
