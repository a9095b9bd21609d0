/*
 * Runs a local execution in-process through a stream executor and reports the outcome to an
 * execution tracker. init must come first: it stores the shell context and requires that context's
 * execution to be a LocalExecution. execute then builds an ExecutionStream. Its input containers
 * come from the ContainerReader service, and its start node reads either the first input
 * location's record channel or an empty channel typed by the input data model. In batch mode the
 * run ends by sending the output data model and output locations to the tracker, followed by
 * timing and plan notifications. In continuous mode each output is wrapped in a channel that
 * re-executes on every read and is attached to the tracker as realtime state.
 */
package com.qualara.ae.orchestrator.shell.local;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.trace.RuntimeInfo;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.aslcodegen.struct.ContainerData;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ContinuousExecutionAware;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.executionshelldef.RecordListenerAware;
import com.qualara.ae.executionshelldef.ShellContext;
import com.qualara.ae.executionshelldef.ShellRunner;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.definitions.RealtimeState;
import com.qualara.ae.orchestrator.engine.definitions.RealtimeStateAware;
import com.qualara.ae.orchestrator.engine.impl.event.ExecutionPlanEvent;
import com.qualara.ae.orchestrator.engine.realtime.RealtimeRecordChannel;
import com.qualara.ae.pathservice.Operation;
import com.qualara.ae.pathservice.PathService;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.containers.ContainerReader;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelLocInfo;
import com.qualara.ae.sharedobjectmodel.stats.MapReduceJobStats;
import com.qualara.ae.sharedobjectmodel.stats.MapReduceTaskStats;
import com.qualara.analyticframework.api.IdMapping;
import com.qualara.analyticframework.api.StreamExecutor;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.listeners.RecordListener;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.commons.ParametersObfuscator;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.format.FormatReader;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.time.TimeUtils;
import com.qualara.xml.XmlUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Keeps state between calls: setting and localExecution come from init, tracker and afExecutor
 * from execute, and isRealTime from setContinuousExecution. Each call overwrites the fields it
 * sets.
 */
public class LocalShellRunner implements ShellRunner,
      RecordListenerAware, ContinuousExecutionAware {

   ShellContext setting;
   ExecutionTracker tracker;
   LocalExecution localExecution;
   RecordListener recordListener;
   private static final Logger log = Logger.getLogger(LocalShellRunner.class);
   private StreamExecutor afExecutor;
   private boolean traceExecution = true;
   /**
    * Stays false until setContinuousExecution is called. execute reads it to choose the realtime
    * path and cancel reads it when stopping, so it must be set before execute.
    */
   private boolean isRealTime;

   /**
    * When traceExecution is false, batch runs skip recording job stats and sending the execution
    * plan event.
    */
   public LocalShellRunner(boolean traceExecution) {
      this.traceExecution = traceExecution;
   }

   @Override
   public void init(ShellContext setting) {
      this.setting = setting;
      Code executionData = setting.getExecution();
      // Any other Code type fails at once with ANALYTIC_CANNOT_SUBMIT_EXECUTION; a null execution
      // fails too, because instanceof is false for null.
      if (executionData instanceof LocalExecution) {
         localExecution = (LocalExecution) executionData;
      } else {
         throw new LocException(ApplicationCode.ANALYTIC_CANNOT_SUBMIT_EXECUTION,
               new Object[] {"Expected a LocalExecution but found " + executionData});
      }
   }

   @Override
   public void execute(final ExecutionTracker tracker) {
      this.tracker = tracker;
      // An empty execution returns without notifying the tracker and without creating an executor,
      // so a later cancel does nothing.
      if (localExecution.isEmpty()) {
         return;
      }

      // The cast provides getInputContainersNodes, which is used below to build container
      // channels; any other stream type would throw ClassCastException.
      LocalExecution.ExtendedExecutionStream executionStream =
            (LocalExecution.ExtendedExecutionStream) localExecution.toExecutionStream();
      final Map<String,Collection<ContainerData>> inputContainersNodes = executionStream.getInputContainersNodes();
      final Collection<LocInfo> locs = localExecution.getInputLocations();

      IdMapping<TraversableBuilder<RecordChannel>> appData = null;
      RealtimeRecordChannel rtch = null;
      // Only the first input location is examined. When it is a record channel it feeds the first
      // start node of the data connections; any other location type leaves appData null.
      if (!locs.isEmpty()) {
         LocInfo loc = locs.iterator().next();
         if (loc instanceof RecordChannelLocInfo) {
            RecordChannelLocInfo rcl = (RecordChannelLocInfo) loc;
            String first = executionStream.getDataConnections().getStartNodes().iterator().next();
            RecordChannel ch = rcl.getRecordChannel();
            // A realtime channel is kept so that executeRealTimeData can hand it to the tracker as
            // realtime input; otherwise rtch stays null.
            if (ch instanceof RealtimeRecordChannel) {
               rtch = (RealtimeRecordChannel) ch;
            }
            appData = new IdMapping<TraversableBuilder<RecordChannel>>(first, AFUtils.toTraversableBuilder(ch));
         }
      }
      final ContainerReader rc = ServiceRegistrar.get().getService(ContainerReader.class);
      // This final copy lets the anonymous stream initializer read appData.
      final IdMapping<TraversableBuilder<RecordChannel>> fAppData = appData;

      // The instance initializer runs after the ExecutionStream copy constructor and fills the
      // inherited input fields that the executor reads.
      ExecutionStream stream = new ExecutionStream(executionStream) {
         {
            // Each container node id maps to one channel opened with the executing user and
            // locale; with no container nodes the mapping is empty.
            Map<String,ContainerChannel> inCons = new HashMap<String,ContainerChannel>();
            for (Map.Entry<String,Collection<ContainerData>> item : inputContainersNodes.entrySet()) {
               String id = item.getKey();
               Collection<ContainerData> conts = item.getValue();
               ExecutionInfo info = setting.getExecutionInfo();
               inCons.put(id, rc.makeContainerChannel(info.getUser(), info.getLocale(), conts));
            }
            applicationInputContainers = new IdMapping<ContainerChannel>(inCons);
            Set<String> startNodes = getDataConnections().getStartNodes();
            if (!startNodes.isEmpty()) {
               final String startId = startNodes.iterator().next();
               // Without record channel input, the start node reads an empty channel carrying the
               // context's input data model. If there are no start nodes at all,
               // applicationInputData is left unset.
               applicationInputData = fAppData == null ? new IdMapping<TraversableBuilder<RecordChannel>>() {
                  {
                     RecordChannel t = new EmptyDMChannel(setting.getInputDataModel());
                     mapId(startId, AFUtils.toTraversableBuilder(t));
                  }
               } : fAppData;
            }
         }
      };

      // The context and executor are built in both modes; afExecutor is stored so that cancel can
      // reach it.
      LocalExecutionContext ctx = new LocalExecutionContext(this);
      afExecutor = StreamExecutor.newExecutor(stream, ctx, new LocalExecutionConfig());
      if (isRealTime) {
         executeRealTimeData(rtch, stream, ctx);
      } else {
         long end = 0;
         long start = System.currentTimeMillis();
         try {
            if (log.isEnabledFor(Level.DEBUG)) {
               log.debug("Running localExecution: " +
                     ParametersObfuscator.obfuscate(stream, "connection").toXmlString());
            }
            // The whole stream runs to completion here, and only then are the output data model
            // and output locations read.
            afExecutor.executeAndTerminate();
            // The cast assumes the output data model location is a file location or null; null
            // skips data model reporting.
            FileLocInfo dmLoc = (FileLocInfo) localExecution.getOutputDataModelLocation();
            manageOutputDataModel(tracker, dmLoc);
            Collection<LocInfo> outputLocations = new ArrayList<LocInfo>();
            outputLocations.addAll(localExecution.getOutputLocations());
            tracker.notifyCompleted(new ExecutionResults(outputLocations));
         } catch (LocException e) {
            throw e;
         } catch (Exception e) {
            if (log.isEnabledFor(Level.ERROR)) {
               log.error("Error ", e);
            }
            // ErrorsCodes Generic app exception for local execution
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, e, new Object[] {});
         } finally {
            // The finally block runs on both success and failure, so timing and tracing are
            // recorded even when the run throws.
            end = System.currentTimeMillis();
            if (log.isEnabledFor(Level.INFO)) {
               log.info("Execution time: " + TimeUtils.toHumanTime(end - start));
            }
            if (traceExecution) {
               User user = setting.getExecutionInfo().getUser();
               // The job name is built from consumer and user; for example, consumer c1 and user
               // u1 give AS/c1/u1/local.
               localExecution.getRuntimeInfo().addJobInfo(new RuntimeInfo.JobInfo(
                     new LocalJobStats(
                           "AS/" + user.getConsumer().getName() + "/" + user.getName() + "/local",
                           start, end)));
               NotificationProducer service = ServiceRegistrar.get().getServiceOrNull(NotificationProducer.class);
               AnalyticEngine engine = ServiceRegistrar.get().getServiceOrNull(AnalyticEngine.class);
               // Either service may be unregistered, and in that case the plan event is skipped
               // without error.
               if (service != null && engine != null) {
                  ExecutionInfo executionInfo = setting.getExecutionInfo();
                  service.notify(
                        new ExecutionPlanEvent(localExecution,
                              executionInfo.getUser(),
                              engine.getRootExecution(executionInfo.getUser(), executionInfo.getExecutionId())));
               }
            }
         }
      }
   }

   private void executeRealTimeData(RealtimeRecordChannel frtch, ExecutionStream stream, LocalExecutionContext ctx) {
      // Without a RealtimeStateAware tracker, nothing is attached and no completion is sent.
      if (tracker instanceof RealtimeStateAware) {
         // For each output id, the first record channel (if any) is wrapped. The tracker then gets
         // realtime state and a completion with no locations, once per output.
         for (String id : afExecutor.getOutputs().getIdsSet()) {
            Traversable<RecordChannel> rchs = afExecutor.getOutputs().getItem(id).getRecordChannels();
            RecordChannel out = null;
            if (rchs != null && rchs.hasNext()) {
               // out stays null when the output has no record channels.
               out = wrap(rchs.next(), id, stream, ctx);
            }
            ((RealtimeStateAware) tracker).attachState(makeRealtimeState(frtch, out));
            tracker.notifyCompleted(new ExecutionResults(new LocInfo[0]));
         }
      }
   }

   /**
    * Returns a fixed input and output pair; input is null when the first input location was not a
    * realtime channel.
    */
   private static RealtimeState makeRealtimeState(
         final RealtimeRecordChannel input,
         final RecordChannel output) {
      return new RealtimeState() {
         @Override
         public RecordChannel getRealtimeOutput() {
            return output;
         }

         @Override
         public RealtimeRecordChannel getRealtimeInput() {
            return input;
         }
      };
   }

   /**
    * The name and data model come from the original output channel, while the records come from a
    * fresh executor over the same stream and context on every read.
    */
   private static RecordChannel wrap(final RecordChannel rch, final String id, final ExecutionStream stream,
         final LocalExecutionContext ctx) {
      return new RecordChannel() {
         // Each read runs the stream anew over the records fed since the last one, so a component
         // that passes over its input twice (bin) reads the batch, and the read ends with it.
         @Override
         public RecordIterator getRecordIterator() {
            return StreamExecutor.newExecutor(stream, ctx, new LocalExecutionConfig()).getOutputs().getItem(id)
                  .getRecordChannels().next().getRecordIterator();
         }

         @Override
         public String getName() {
            return rch.getName();
         }

         @Override
         public DataModel getDataModel() {
            return rch.getDataModel();
         }
      };
   }

   /**
    * Reads the output data model from the file system and passes it to the tracker.
    */
   private void manageOutputDataModel(ExecutionTracker tracker, FileLocInfo dmLoc) throws XMLStreamException,
         FactoryConfigurationError {
      // A null location means there is no output data model to report.
      if (dmLoc != null) {
         User user = setting.getExecutionInfo().getUser();
         FileSystemProvider fs =
              ((FileSystemProvider) ServiceRegistrar.get().getService(FileSystemProvider.class)).createWithUser(user);
         PathService ps = (PathService) ServiceRegistrar.get().getService(PathService.class);
         // Relative paths are resolved by the path service for the user under the WRITE operation;
         // absolute paths are used as they are.
         Path dmLocPath =
              dmLoc.isAbsolutePath() ? dmLoc.getPath().asAbsolute() :
                   ps.resolvePath(dmLoc.getPath(), user, Operation.WRITE);
         // A write whose data model is unknown leaves no data model file: nothing is sent either.
         if (!fs.exists(dmLocPath)) {
            return;
         }
         InputStream is = new BufferedInputStream(fs.readFile(dmLocPath));
         DataModel dm = new DataModel();
         // The new DataModel acts as the reader that parses the file's XML text, and the parsed
         // result replaces it.
         dm = (DataModel) XmlUtils.xmlObjectFromString(IOUtils.stringify(is), (FormatReader) dm);
         tracker.notifyDataModel(dm);
      }
   }

   @Override
   public void cancel() {
      // Before execute creates an executor, or after an empty execution, cancel does nothing.
      if (afExecutor == null) {
         return;
      }
      afExecutor.cancel();
      // Continuous runs are terminated after being cancelled; in batch mode only cancel is called.
      if (isRealTime) {
         afExecutor.terminate();
      }
   }

   @Override
   public void setRecordListener(RecordListener listener) {
      this.recordListener = listener;
   }

   @Override
   public void setContinuousExecution(boolean isContinuous) {
      this.isRealTime = isContinuous;
   }


   /**
    * Stats for a local run hold only the job name and wall-clock start and end times; the map and
    * reduce task lists are empty, and the environment is named local.
    */
   private static class LocalJobStats implements MapReduceJobStats {
      private long start;
      private long end;
      private String name;

      public LocalJobStats(String name, long start, long end) {
         this.start = start;
         this.end = end;
         this.name = name;
      }

      @Override
      public long getStartTime() {
         return start;
      }

      @Override
      public long getEndTime() {
         return end;
      }

      @Override
      public String getJobName() {
         return name;
      }

      @Override
      public Iterable<MapReduceTaskStats> getMapStats() {
         return new ArrayList<MapReduceTaskStats>(0);
      }

      @Override
      public Iterable<MapReduceTaskStats> getReduceStats() {
         return new ArrayList<MapReduceTaskStats>(0);
      }

      @Override
      public String getEnvironmentName() {
         return "local";
      }

      @Override
      public Map<String, Long> getCounters() {
         return null;
      }
   }
}
