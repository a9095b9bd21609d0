/*
 * Runs a task-parallel plan as a map-reduce job. preProcess builds a TPJob, concatenates the
 * mapper instructions into one temporary input file, and records split sizes, seeds, data models
 * and shared-data locations in the job properties. invoke then adds the mapper and reducer
 * execution streams and the output metadata, and runJob launches the job through the selected
 * JobRunner and turns its statistics into a DirectorOutput. The jobRunner and outMeta fields make
 * up the resume state, written and read in that order. When jobRunner is already set, preProcess
 * keeps it instead of selecting a new runner.
 */
package com.qualara.ae.taskparallel;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.compiler.trace.RuntimeInfo;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.datacompressordef.DataCompressorService;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.executionshelldef.ExecutionTrackerWrap;
import com.qualara.ae.executionshelldef.ShellContext;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.FsOutputStream;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.mapreduce.common.AnalyticExecutionHelpers;
import com.qualara.ae.mapreduce.common.JobHelpers;
import com.qualara.ae.mapreduce.common.RandomSeeder;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.orchestrator.cache.CachedLocationsService;
import com.qualara.ae.orchestrator.director.DirectorShellBase;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.ae.orchestrator.engine.impl.event.ExecutionPlanEvent;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.stats.MapReduceJobStats;
import com.qualara.ae.taskparallel.job.TPJob;
import com.qualara.ae.taskparallel.job.input.InstructionsRecordReader;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.MapReduceExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.TaskParallelPlan;
import com.qualara.analyticframework.directorapi.plans.mixins.JobAware;
import com.qualara.analyticframework.directorapi.plans.mixins.JobDimension;
import com.qualara.analyticframework.directorapi.plans.mixins.MapperSharedData;
import com.qualara.analyticframework.directorapi.plans.mixins.MappersShareDataSource;
import com.qualara.analyticframework.directorapi.plans.mixins.ReducerSharedData;
import com.qualara.analyticframework.directorapi.plans.mixins.SharedResourcesPlan;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.MapReduceSelector;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.JobRunner;
import com.qualara.mapreduce.job.JobRunnerIO;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.control.ResumeReadable;
import com.qualara.utilities.control.ResumeWritable;
import com.qualara.utilities.format.FormatReader;
import com.qualara.utilities.format.FormatWriter;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TPShellRunner extends DirectorShellBase implements ResumeWritable, ResumeReadable {

  public TPShellRunner(FileSystemProvider fs) {
    super(fs);
  }

  private static final Logger log = Logger.getLogger(TPShellRunner.class);

  /**
   * Built fresh on each preProcess; invoke, runJob and cancel all read it afterwards, so cancel
   * must handle it still being null.
   */
  private TPJob         job;
  private String        executionId;
  /**
   * Chosen once by MapReduceSelector unless already present, for example after the resume reader
   * has restored it.
   */
  private JobRunner     jobRunner;
  /**
   * Set by invoke from computeOutput; runJob reads its destinations to scan the results, so runJob
   * depends on invoke having run first.
   */
  private OutMeta       outMeta;

  /**
   * Name taken from the plan's mapper instructions; it names the instruction file and is later
   * stored as mapper.execution.name.
   */
  private String        executionName;

  @Override
  public void init(ShellContext setting) {
    super.init(setting);
    // preProcess and invoke both read the plan through this field, so init must run before either
    // of them.
    execution = (DirectorCode) setting.getExecution();
  }

  @Override
  protected DirectorOutput preProcess(ExecutionTracker tracker) {
    Path projectPath = setting.getExecutionInfo().getContextPath();
    executionId = setting.getExecutionInfo().getExecutionId();
    ExecutionPlan plan = execution.getExecutionPlan();
    // The anonymous subclass closes over the plan, so the reducer and target counts follow
    // whatever plan was current when preProcess ran.
    job = new TPJob(setting.getExecutionInfo().getUser()) {
      @Override
      public int getNumberOfReducers(MapReduceSystemInfo sysInfo) {
        // A map-reduce plan with no reduce stream becomes a map-only job with zero reducers; this
        // takes priority over any reducer hint.
        if (plan instanceof MapReduceExecutionPlan && ((MapReduceExecutionPlan)plan).getReduceStream() == null) {
          if (log.isEnabledFor(Level.DEBUG))
            log.debug("The map-reduce job will not use a reduce phase.");
          return 0;
        }

        if (plan instanceof JobDimension) {
          Integer numRed = ((JobDimension)plan).getNumReducersHint();
          // The hint is used only when it is positive; a null or zero hint falls through to the
          // cluster's reduce capacity.
          if (numRed != null && numRed.intValue() > 0) {
            if (log.isEnabledFor(Level.DEBUG))
              log.debug("Setting number of reducers: "+numRed);
            return numRed;
          }
        }

        // With no system info, -1 is returned rather than a count.
        return sysInfo != null ? sysInfo.getReduceCapacity() : -1;
      }

      @Override
      public int getNumberOfTargets() {
        // Plans that are not task-parallel report zero targets.
        int number = 0;
        if (plan instanceof TaskParallelPlan) {
          number = ((TaskParallelPlan)plan).getNumberOfTargets();
        }

        return number;
      }
    };

    // The resume function runs before the runner is chosen, so a jobRunner restored here is reused
    // by the branch below.
    ExecutionCode.ResumeFunc resumeStateFunction = execution.getResumeStateFunction();
    if (resumeStateFunction != null)
      resumeStateFunction.apply("job", this);

    if (plan instanceof TaskParallelPlan) {
      TaskParallelPlan tp = (TaskParallelPlan) plan;

      Path fullTempLocation = OrchestratorUtils.makeFullTempLocation(projectPath, executionId);
      Path executionTmpPath = fullTempLocation.appendPart(execution.getTempLocationName());
      // Both branches attach the plan to the job; only the first selection also picks a runner.
      if (jobRunner == null) {
        jobRunner = ServiceRegistrar.get().getService(MapReduceSelector.class).selectMapReduce(setting, job.setExecutionPlan(plan));
      } else {
        job.setExecutionPlan(plan);
      }

      MapReduceSystemInfo mrSystemInfo = jobRunner.getSystemInfo();
      // With no system info the defaults are two parallel map tasks and -1 for reduce.
      int clusterMapSize = mrSystemInfo == null ? 2 : mrSystemInfo.getMapCapacity();
      int clusterReduceSize = mrSystemInfo == null ? -1 : mrSystemInfo.getReduceCapacity();

      // In TP job we set the max mappers and reducers to cluster capacity
      JobProperties jobProps = job.getProperties();
      jobProps.put("max.map.parallel.tasks", clusterMapSize);
      jobProps.put("max.reduce.parallel.tasks", clusterReduceSize);
      // The same limits are copied as strings into a fresh Properties for plans that accept job
      // properties.
      if (plan instanceof JobAware) {
        Properties props = new Properties();
        props.setProperty("max.map.parallel.tasks", String.valueOf(clusterMapSize));
        props.setProperty("max.reduce.parallel.tasks", String.valueOf(clusterReduceSize));
        ((JobAware)plan).setProperties(props);
      }

      Tuple2<String, Collection<InputStream>> instrPair = tp.getMapperInstructions();
      executionName = instrPair._1();
      Collection<InputStream> instructions = instrPair._2();
      // At least one instruction is required: with an empty collection the division below throws
      // ArithmeticException.
      int numInstr = instructions.size();

      Path instrFilePath = executionTmpPath.appendPart(executionName + ".instructions");
      long bytesWritten = storeInstructions(instructions, instrFilePath);

      List<LocInfo> inputFiles = new ArrayList<>();
      inputFiles.add(new FileLocInfo(instrFilePath));
      job.addInputPaths(inputFiles);

      // The split size is the average bytes per instruction, cast to int. For example, 3
      // instructions totalling 3000 bytes give min and max split sizes of 1000, so splits are cut
      // at roughly instruction length for InstructionsRecordReader.
      int instructionSize = (int)(bytesWritten / numInstr);
      jobProps.put("mapred.min.split.size", String.valueOf(instructionSize));
      jobProps.put("mapred.max.split.size", String.valueOf(instructionSize));
      jobProps.put("record.reader.class", InstructionsRecordReader.class.getName());

      // The random seed for the entire job is just the root here
      RandomSeeder rnd = new RandomSeeder(setting.getContextSeed());
      // A single seed is drawn from the context seed and stored for the whole job.
      jobProps.put("random.seed", rnd.nextIntSeed());

      DataModel idm = setting.getInputDataModel();
      if (idm != null)
        PropertyUtils.writeFileDataModel(idm, "input.data.model", jobProps, projectPath, executionId, fs);

      // if the mappers share data then the data is written to a file whose name and path go to the job properties
      if (tp instanceof MapperSharedData) {
        MapperSharedData shared = (MapperSharedData) tp;
        // The shared stream is copied into the execution temp directory, and its name and path go
        // into the properties so that mappers can locate it.
        Tuple2<String, InputStream> mapperSharedData = shared.getMapperSharedData();
        String shareName = mapperSharedData._1();
        Path mapperPath = executionTmpPath.appendPart(shareName);
        jobProps.put("mapper.shared.data.name", shareName);
        jobProps.put("mapper.shared.data.path", mapperPath.asString());

        // create the file that will be shared
        fs.createFile(mapperSharedData._2(), mapperPath, true);
      }

      if (tp instanceof ReducerSharedData) {
        ReducerSharedData shared = (ReducerSharedData) tp;
        // This mirrors the mapper case, using the reducer.* property keys.
        Tuple2<String, InputStream> reducerSharedData = shared.getReducerSharedData();
        String shareName = reducerSharedData._1();
        Path reducerPath = executionTmpPath.appendPart(shareName);
        jobProps.put("reducer.shared.data.name", shareName);
        jobProps.put("reducer.shared.data.path", reducerPath.asString());

        // create the file that will be shared
        fs.createFile(reducerSharedData._2(), reducerPath, true);
      }

      // The returned properties replace jobProps, so the reassignment must be kept for both calls.
      jobProps = serializeStreamSharedDatas(tp.getMapStream(), jobProps, "mapper.shared.data.path",
                                         "mapper.shared.data.id.list", executionTmpPath.appendPart("mapSharedData"), "");
      jobProps = serializeStreamSharedDatas(tp.getReduceStream(), jobProps, "reducer.shared.data.path",
                                         "reducer.shared.data.id.list", executionTmpPath.appendPart("reduceSharedData"), "");

      // extract RDD persistence info
      if (plan instanceof MappersShareDataSource) {
        List<ComponentCode> comps = new ArrayList<>();
        for (Code c : execution.getPreExecution().getMembers()) {
          if (c instanceof InputDataComponent) {
            InputDataComponent ic = (InputDataComponent) c;
            persistRDDRecordChannel(ic.getInputDataModel(), ic.getInputLocations());
          }
          if (c instanceof ComponentCode)
            comps.add((ComponentCode) c);
        }
        LocalExecution loc = new LocalExecution(comps);
        ExecutionStream es = loc.toExecutionStream();
        PropertyUtils.writeFileExecutionStream(es, "mapper.shared.ds.execution", jobProps, projectPath, executionId, fs);
      }
      // A null return tells invoke that setup finished and the job should be launched.
      return null;
    }

    // Only task-parallel plans are accepted; any other plan ends here with an exception.
    throw new LocException(ApplicationCode.ANALYTIC_NO_DATA_PARALLEL_PLAN);
  }

  /**
   * Each lookup is guarded, so a missing cache service, locator or channel silently skips the
   * write.
   */
  private void persistRDDRecordChannel(DataModel dm, Collection<LocInfo> inputLocations) {
    // we are assuming that we have the RDDExecution engine
    CachedLocationsService cacheServ = (CachedLocationsService) ServiceRegistrar.get().getServiceOrNull(CachedLocationsService.class);
    if (cacheServ != null) {
      // get the root execution id of the tree and identify the cache locator to get the RDD cached
      String rootExecutionId = JobHelpers.getParentExecutionId(setting.getExecutionInfo().getUser(), executionId);
      // The locator is keyed by the root execution of the tree, not by this execution's own id.
      CachedLocationsService.CacheLocator locator = cacheServ.getCacheLocator(rootExecutionId);
      if (locator != null) {
        RecordChannel recordChannel = locator.recordChannel(inputLocations);
        if (recordChannel != null) {
          // get the RDD path
          LocInfo loc = inputLocations.iterator().next();
          if (loc instanceof FileLocInfo) {
            FileLocInfo fl = (FileLocInfo) loc;
            // in a map reduce job the input file is sequential file just write directly rdd record iterator as it is
            ReadWriteInjector.ReadWriteBuilder rwbuilder = ServiceRegistrar.get().getService(ReadWriteInjector.class).getBuilder();
            Writer w = ServiceRegistrar.get().getService(IODataService.class).createWriter(rwbuilder.getExtension());

            // writes the rdd record channel to the file
            String path = fl.getPath().asUri();
            Path rddFilePath = new Path(path);

            // only write if the file is missing or empty
            if (!fs.exists(rddFilePath) || fs.getMetaData(rddFilePath). getSize() <= 0) {
              FsOutputStream out = fs.createFile(new Path(path), true);
              try {
                Properties writerProp = new Properties();
                // Sequence-file writers get compressor settings, preferring cmx when it is listed
                // as available and falling back to gz otherwise.
                if (rwbuilder.getExtension().equalsIgnoreCase("seq")) {
                  List<String> compressorList = ServiceRegistrar.get().getService(DataCompressorService.class).listAvailableCompressors();
                  writerProp.put("dataDestination", rddFilePath);
                  writerProp.put("compressor_name", compressorList.contains("cmx") ? "cmx" : "gz");
                  writerProp.put("compressor_class", compressorList.contains("cmx") ? "com.qualara.ae.datacompressor.codec.CmxCompressor" : "com.qualara.ae.datacompressor.codec.GZipCompressor");
                  writerProp.put("is_sequence_file", true);
                  writerProp.put(FileSystemProvider.class.getName(), fs);
                }
                w.init(out, dm, writerProp);
                RecordIterator it = recordChannel.getRecordIterator();
                // Every record from the channel is written in iteration order.
                while (it.hasNext()) {
                  w.write((Record) it.next());
                }
              } finally {
                // The writer is closed before the stream underneath it; both are closed even if
                // writing fails.
                IOUtils.close(w);
                IOUtils.close(out);
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Concatenates every instruction stream, in collection order, into one file and returns the
   * total bytes copied; preProcess uses that total for the split size.
   */
  private long storeInstructions(Collection<InputStream> instructions, Path tmpFilePath) {
    OutputStream out = null;
    try {
      out = new BufferedOutputStream(fs.createFile(tmpFilePath, true));
      long bytesWritten = 0;
      for (InputStream in : instructions) {
        // The copy buffer size comes from read.buffer.size, defaulting to 1024.
        bytesWritten += IOUtils.copyStream(new BufferedInputStream(in), out, Config.getInt("read.buffer.size", 1024), false);
      }
      return bytesWritten;
    } catch (IOException e) {
      // Any I/O failure surfaces as a localized exception; the cause is not attached.
      throw new LocException(ApplicationCode.ANALYTIC_CANNOT_WRITE_INSTRUCTIONS);
    } finally {
      IOUtils.close(out);
      // All input streams are closed as well, whether the copy succeeded or failed.
      IOUtils.close(instructions.toArray(new InputStream[instructions.size()]));
    }
  }

  @Override
  protected DirectorOutput invoke(ExecutionTracker tracker) {
    // In the code shown, preProcess either returns null or throws, so execution normally continues
    // past this check.
    DirectorOutput res = preProcess(tracker);
    if (res != null)
      return res;

    Path projectPath = setting.getExecutionInfo().getContextPath();
    if (log.isEnabledFor(Level.DEBUG))
      log.debug("Consumer Path: "+projectPath.asString());

    JobProperties jobProps = job.getProperties();
    // Generic map-reduce properties are added after preProcess, on top of the task-parallel
    // settings.
    JobHelpers.setMapReduceProperties(jobProps, setting, executionId);

    try {
      MapReduceExecutionPlan execPlan = (MapReduceExecutionPlan) execution.getExecutionPlan();
      ExecutionStream mapStream = execPlan.getMapStream();

      decorateConfigWithStreamInputContainers(mapStream, jobProps, "Map", "");

      ExecutionStream reducerPlan = execPlan.getReduceStream();

      LocalExecution mapperStream = new LocalExecution(mapStream);
      // The order matters: the mapper stream XML is written after this branch, so in the map-only
      // case it already contains the appended post-processing.
      if (reducerPlan == null) {
        // if no reducer plan this job is map only, move post processing at the end of mapper and
        // consider it as fork post processing if any
        outMeta = computeOutput(execution.getPostExecution(), mapperStream, "output.formatter.stream", jobProps, true);
        mapperStream = outMeta.getAugmentedStream();
      } else {
        // this job contains a reducer
        decorateConfigWithStreamInputContainers(reducerPlan, jobProps, "Reduce", "");

        // write an xml file with the logical steps for the reducer
        PropertyUtils.writeFileExecutionStream(reducerPlan, "execution.xml.reducer", jobProps, projectPath, executionId, fs);
        String name = reducerPlan.getName();
        if (name != null)
          jobProps.put("reducer.execution.name", name);

        // With a reducer, the output is computed against the reducer stream, and the mapper stream
        // stays as given.
        outMeta = computeOutput(execution.getPostExecution(), new LocalExecution(reducerPlan), "output.formatter.stream", jobProps);
      }

      // compute eventual fork processing metadata for the mapper
      pushForkId("fork.component.id", outMeta, jobProps);

      // write an xml file with the logical steps for the mapper
      PropertyUtils.writeFileExecutionStream(mapperStream.toExecutionStream(), "execution.xml.mapper", jobProps, projectPath, executionId, fs);
      jobProps.put("mapper.execution.name", executionName);

      // setting out dir
      Path outputPath = projectPath.concat(new Path(executionId).appendPart("out"));
      job.setOutputPath(outputPath.asString());

      // load resources as requested by the plan
      Collection<String> planResources = (execPlan instanceof SharedResourcesPlan)?((SharedResourcesPlan)execPlan).getSharedResources():null;
      job.setResources(AnalyticExecutionHelpers.loadResources(jobProps, planResources));

      // This one timestamp goes into the job properties and is also the base for the elapsed time
      // logged by runJob.
      long jobStartTimestamp = System.currentTimeMillis();
      jobProps.put("jobstarter.timestamp", String.valueOf(jobStartTimestamp));
      if (log.isEnabledFor(Level.INFO))
        log.info("Launching job at: "+ new Date(jobStartTimestamp).toString());

      return runJob(tracker, jobStartTimestamp);
    } catch(LocException ex) {
      throw ex;
    } catch(Exception e) {
      if (log.isEnabledFor(Level.ERROR))
        log.error("ERROR on hadoop job", e);
      throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, e);
    }
  }

  private DirectorOutput runJob(ExecutionTracker tracker, long jobStartTimestamp) {
    MapReduceJobStats stats = null;
    boolean exceptionThrown = false;
    try {
      // The wrapper renames every resume notification to "job", matching the name passed to the
      // resume function in preProcess.
      stats = jobRunner.run(job, new ExecutionTrackerWrap(tracker) {
        @Override
        public void notifyResumeState(String name, ResumeWritable resumable) {
          // the job is always stored in the resume state under the name "job"
          tracker.notifyResumeState("job", TPShellRunner.this);
        }
      }, null);
    } catch (Exception ex) {
      exceptionThrown = true;
      // A message left in the job's output takes precedence over the generic failure code.
      LocMsg locMessage = JobHelpers.notifyJobMessage(job.getOutputPath());
      if (locMessage == null)
        throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, ex);
      else
        throw new LocException(locMessage);
    } finally {
      // Job info is recorded even on failure, in which case stats is still null.
      execution.getRuntimeInfo().addJobInfo(new RuntimeInfo.JobInfo(stats));
      // Job messages are forwarded only when the run did not throw; the failure path already
      // turned them into the exception.
      if (!exceptionThrown)
        JobHelpers.notifyJobMessages(job.getOutputPath(), tracker);

      // In case of success, failure or exception, notify execution details to the Notification Producer
      NotificationProducer service = (NotificationProducer) ServiceRegistrar.get().getServiceOrNull(NotificationProducer.class);
      AnalyticEngine engine = (AnalyticEngine) ServiceRegistrar.get().getServiceOrNull(AnalyticEngine.class);
      // The notification is sent on success and on failure alike, but only when both services are
      // registered.
      if (service != null && engine != null) {
        ExecutionInfo executionInfo = setting.getExecutionInfo();
        service.notify(new ExecutionPlanEvent(setting.getExecution(), executionInfo.getUser(),
                                              engine.getRootExecution(executionInfo.getUser(), executionInfo.getExecutionId())));
      }
    }

    if (log.isEnabledFor(Level.INFO))
      log.info("Job executed in: " + (System.currentTimeMillis() - jobStartTimestamp)+ " ms");

    // This is reached only after a successful run, so stats is non-null here. outMeta must have
    // been set by invoke or restored from resume state.
    List<DirectorExecutionResults.Result> scanOutput = scanOutput(job.getUser(), outMeta.getDataDestination(), outMeta.getDataModelDestination(), stats.resultAsRecordChannel());
    return new DirectorOutput(scanOutput, stats.getJobResultsCallback());
  }

  @Override
  public void cancel() {
    // Cancel can arrive before preProcess has created the job or chosen the runner; in that case
    // it does nothing.
    if (jobRunner != null && job != null)
      jobRunner.cancel(job);
  }

  @Override
  public FormatReader<DataInput> getResumeReader() {
    return new FormatReader<DataInput>() {
      @Override
      public void read(DataInput format) {
        // Fields are assigned only after both parts have been read, so a failed read leaves the
        // current state untouched. The read order must match the writer: runner first, then
        // outMeta.
        JobRunner r = JobRunnerIO.read(format);
        OutMeta m = new OutMeta();
        m.read(format);
        jobRunner = r;
        outMeta = m;
      }
    };
  }

  @Override
  public FormatWriter<DataOutput> getResumeWriter() {
    return new FormatWriter<DataOutput>() {
      @Override
      public void write(DataOutput out) {
        // The writer assumes outMeta is set, which holds only after invoke or a resume read.
        JobRunnerIO.write(jobRunner, out);
        outMeta.write(out);
      }
    };
  }
}
