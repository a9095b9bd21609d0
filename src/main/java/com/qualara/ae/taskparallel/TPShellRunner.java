/*
 * Prepares and launches a distributed map-reduce job for a task-parallel execution plan, then
 * turns the job's output into director results. preProcess builds the TPJob, picks or reuses a
 * JobRunner, writes the mapper instruction streams and shared data into the execution's temporary
 * folder, and fills the job properties. invoke calls preProcess, serializes the map and reduce
 * streams and the output formatter, and hands off to runJob, which blocks on the runner and then
 * scans the output. The fields jobRunner and outMeta persist across a resume through the resume
 * reader and writer, which must use the same order.
 */
package com.qualara.ae.taskparallel;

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
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.mapreduce.common.AnalyticExecutionHelpers;
import com.qualara.ae.mapreduce.common.JobHelpers;
import com.qualara.ae.mapreduce.common.RandomSeeder;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.orchestrator.director.DirectorShellBase;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.ae.orchestrator.engine.impl.event.ExecutionPlanEvent;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelLocInfo;
import com.qualara.ae.sharedobjectmodel.services.CacheData;
import com.qualara.ae.sharedobjectmodel.services.CacheService;
import com.qualara.ae.sharedobjectmodel.stats.MapReduceJobStats;
import com.qualara.ae.taskparallel.job.TPJob;
import com.qualara.ae.taskparallel.job.input.InstructionsRecordReader;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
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
import com.qualara.utilities.io.RuntimeIOException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * {@link TPShellRunner} - runs a hadoop job for a {@link TaskParallelPlan}
 *
 */
public class TPShellRunner extends DirectorShellBase  implements ResumeWritable, ResumeReadable{

    /**
     * The file system provider is handed to the base class, and the methods below use it as fs for
     * every temporary file they write.
     */
    public TPShellRunner(FileSystemProvider fs) {
        super(fs);
    }

    /**
     * Each debug, info and error message is guarded by isEnabledFor, so its string is only built
     * when that level is on.
     */
    private static final Logger log = Logger.getLogger(TPShellRunner.class);

    /**
     * Created again on each preProcess call; cancel and runJob use it afterwards.
     */
    private TPJob job;

    /**
     * Set from the execution info in preProcess, and used for temporary paths, the output path and
     * the cache lookup.
     */
    private String executionId;

    /**
     * Chosen through MapReduceSelector only when still null, so a runner restored by the resume
     * reader is kept and reused.
     */
    private JobRunner jobRunner;

    /**
     * Describes where the job writes its output and in which data model; set in invoke or restored
     * on resume, and read by runJob for scanOutput.
     */
    private OutMeta outMeta;

    /**
     * Taken from the first element of the plan's mapper instructions; it names the instructions
     * file and becomes mapper.execution.name.
     */
    private String executionName;

    /**
     * The execution from the setting is cast to DirectorCode and stored in the inherited execution
     * field, which the rest of the class reads.
     */
    @Override
    public void init(ShellContext setting) {
        super.init(setting);
        execution = (DirectorCode)(Object)setting.getExecution();
    }

    /**
     * Returns null once the job is fully set up, which tells invoke to continue; any plan that is
     * not a TaskParallelPlan makes it throw instead.
     */
    protected Collection<DirectorExecutionResults.Result> preProcess(ExecutionTracker tracker) {
        Path projectPath = setting.getExecutionInfo().getContextPath();
        executionId = setting.getExecutionInfo().getExecutionId();
        ExecutionPlan plan = execution.getExecutionPlan();

        // The anonymous TPJob captures plan, so reducer and target counts follow the plan given to
        // this execution.
        job = new TPJob(setting.getExecutionInfo().getUser()) {
            @Override
            public int getNumberOfReducers(MapReduceSystemInfo sysInfo) {
                // A map-reduce plan with no reduce stream runs map-only, and that check comes
                // before any reducer hint.
                if (plan instanceof MapReduceExecutionPlan && ((MapReduceExecutionPlan)plan).getReduceStream()==null) {
                    if (TPShellRunner.log.isEnabledFor(Level.DEBUG)) {
                        TPShellRunner.log.debug("The map-reduce job will not use a reduce phase.");
                    }
                    return 0;
                }
                // A hint is used only when it is present and positive; a null or zero hint falls
                // through to the cluster capacity.
                if (plan instanceof JobDimension) {
                    Integer numRed = ((JobDimension)plan).getNumReducersHint();
                    if (numRed != null && numRed > 0) {
                        if (TPShellRunner.log.isEnabledFor(Level.DEBUG)) {
                            TPShellRunner.log.debug("Setting number of reducers: " + numRed);
                        }
                        return numRed;
                    }
                }

                // With no system info, -1 is returned instead of a capacity.
                return sysInfo != null ? sysInfo.getReduceCapacity() : -1;
            };

            @Override
            public int getNumberOfTargets() {
                // Plans that are not task-parallel report zero targets.
                int number = 0;
                if(plan instanceof TaskParallelPlan){
                    number=((TaskParallelPlan)plan).getNumberOfTargets();
                }
                return number;
            }
        };

        // The resume function gets this runner under the name "job", the same name runJob uses
        // when it reports resume state.
        ExecutionCode.ResumeFunc resumeStateFunction = execution.getResumeStateFunction();
        if (resumeStateFunction != null) {
            resumeStateFunction.apply("job",this);
        }

        if (plan instanceof TaskParallelPlan) {
            TaskParallelPlan tp = (TaskParallelPlan)plan;
            Path fullTempLocation = OrchestratorUtils.makeFullTempLocation(projectPath, executionId);
            Path executionTmpPath = fullTempLocation.appendPart(execution.getTempLocationName());
            // setExecutionPlan is called in both branches so the job always holds the plan; in the
            // first, its return value is what the selector receives.
            if (jobRunner == null) {
                jobRunner = ServiceRegistrar.get().getService(MapReduceSelector.class).selectMapReduce(setting,job.setExecutionPlan(plan));
            } else {
                job.setExecutionPlan(plan);
            }

            MapReduceSystemInfo mrSystemInfo = jobRunner.getSystemInfo();
            // Without system info the map parallelism falls back to 2 and the reduce parallelism
            // to -1.
            int  clusterMapSize = mrSystemInfo == null? 2 : mrSystemInfo.getMapCapacity();
            int  clusterReduceSize = mrSystemInfo == null ? -1 : mrSystemInfo.getReduceCapacity();
            JobProperties jobProps = job.getProperties();

            // The same two limits go into the job properties as integers and, for JobAware plans,
            // into a fresh Properties object as strings.
            jobProps.put("max.map.parallel.tasks", clusterMapSize);
            jobProps.put("max.reduce.parallel.tasks", clusterReduceSize);
            if (plan instanceof JobAware) {
                Properties props = new Properties();
                props.setProperty("max.map.parallel.tasks", String.valueOf(clusterMapSize));
                props.setProperty("max.reduce.parallel.tasks", String.valueOf(clusterReduceSize));
                ((JobAware)plan).setProperties(props);
            }
            // The first tuple element names the execution, the second holds one stream per
            // instruction; every stream is copied into one file under the execution's temp folder.
            Tuple2<String,Collection<InputStream>> instrPair = tp.getMapperInstructions();
            executionName = instrPair._1();
            Collection<InputStream> instructions = instrPair._2();
            int numInstr = instructions.size();
            Path instrFilePath = executionTmpPath.appendPart(executionName + ".instructions");
            long bytesWritten = storeInstructions(instructions,instrFilePath);

            List<LocInfo> inputFiles = new ArrayList<LocInfo>();
            inputFiles.add(new FileLocInfo(instrFilePath));
            job.addInputPaths(inputFiles);
            // Both the max and the min split size are set to the average instruction size, so each
            // split covers about one instruction. For example, 3 instructions totalling 3001 bytes
            // give 3001 / 3 = 1000 bytes per split after integer truncation. At least one
            // instruction stream is required.
            int instructionSize = (int)(bytesWritten / numInstr);
            jobProps.put("mapred.max.split.size", String.valueOf(instructionSize));
            jobProps.put("mapred.min.split.size", String.valueOf(instructionSize));
            // InstructionsRecordReader is named here as the reader for the instructions file.
            jobProps.put("record.reader.class",InstructionsRecordReader.class.getName());

            // Seeding from the context seed makes the job's random seed repeat for the same
            // context.
            RandomSeeder rnd = new RandomSeeder(setting.getContextSeed());
            jobProps.put("random.seed", rnd.nextIntSeed());
            DataModel idm = setting.getInputDataModel();
            // The input data model is only written when the setting has one; otherwise no
            // input.data.model entry is added.
            if(idm != null){                
                PropertyUtils.writeFileDataModel(idm, "input.data.model",
                    jobProps, projectPath, executionId, fs);
            }

            // Plans that provide mapper shared data get it copied into the temp folder under its
            // own name, and both the name and full path go into the properties so tasks can find
            // it.
            if(tp instanceof MapperSharedData){
                MapperSharedData shared = (MapperSharedData) tp;
                Tuple2<String,InputStream> mapperSharedData = shared.getMapperSharedData();
                String shareName = mapperSharedData._1();
                Path mapperPath = executionTmpPath.appendPart(shareName);
                jobProps.put("mapper.shared.data.name", shareName);
                jobProps.put("mapper.shared.data.path", mapperPath.asString());
                fs.createFile(mapperSharedData._2(), mapperPath, true);
            }

            // Works the same way as the mapper case above, but uses the reducer keys.
            if(tp instanceof ReducerSharedData){
                ReducerSharedData shared = (ReducerSharedData) tp;
                Tuple2<String,InputStream> reducerSharedData = shared.getReducerSharedData();
                String shareName = reducerSharedData._1();
                Path reducerPath = executionTmpPath.appendPart(shareName);
                jobProps.put( "reducer.shared.data.name", shareName);
                jobProps.put( "reducer.shared.data.path", reducerPath.asString());
                fs.createFile(reducerSharedData._2(), reducerPath, true);
            }

            // Both calls reassign jobProps, since the helper returns the properties to go on with.
            jobProps = serializeStreamSharedDatas(tp.getMapStream(), jobProps,
                "mapper.shared.data.path", "mapper.shared.data.id.list",
                executionTmpPath.appendPart("mapSharedData"), "");
            jobProps = serializeStreamSharedDatas(tp.getReduceStream(), jobProps,
                "reducer.shared.data.path", "reducer.shared.data.id.list",
                executionTmpPath.appendPart("reduceSharedData"), "");

            Object o;
            // For plans whose mappers share a data source, the pre-execution members are rebuilt
            // into a local execution stream that is written to mapper.shared.ds.execution.
            if(plan instanceof MappersShareDataSource){
                List<ComponentCode> comps=new ArrayList<ComponentCode>();
                Iterator codeIterator = execution.getPreExecution().getMembers().iterator();
                while(codeIterator.hasNext()){
                    o = codeIterator.next();
                    if(o instanceof InputDataComponent){
                        InputDataComponent ic = (InputDataComponent)o;
                        // Only a noop component served by the recordChannel shell, on a local file
                        // system, is swapped for a file-backed reader; o is reassigned, so that
                        // replacement is what gets added to comps.
                        if(ic.getComponent()!=null && ic.getComponent().getComponentId().equals("noop") && ic.getShellName().equals(
                            "recordChannel") && fs.isLocal()){
                            o=copyRecordChannelsToFile(ic,executionTmpPath.appendPart("mappersShareDataSource.asbf"));
                        } else {
                            //check persisted file if available in case computed with RDD component

                            persistRDDRecordChannel(ic.getInputDataModel(), ic.getInputLocations());
                        }
                    }
                    // Members that are not ComponentCode are left out of the shared data source
                    // stream.
                    if(o instanceof ComponentCode){
                        comps.add((ComponentCode) o);
                    }
                }

                LocalExecution loc=new LocalExecution(comps);
                ExecutionStream es=loc.toExecutionStream();
                PropertyUtils.writeFileExecutionStream(es, "mapper.shared.ds.execution", jobProps,
                    projectPath, executionId, fs);
            }
            return null;
        }else{
            // Any plan that is not task-parallel is rejected here, before invoke reaches the job
            // launch.
            throw new LocException(ApplicationCode.ANALYTIC_NO_DATA_PARALLEL_PLAN);
        }
    }

    /**
     * Drains every RecordChannelLocInfo among the component's inputs into one file and returns a
     * dataread component that reads that file with the same output data model.
     */
    private ComponentCode copyRecordChannelsToFile(InputDataComponent ic,Path path){
        ReadWriteInjector.ReadWriteBuilder rwbuilder = ServiceRegistrar
            .get()
            .getService(ReadWriteInjector.class)
            .getBuilder();
        // Writer and parser (created further down) both come from the builder's extension, so the
        // file is read back in the same format it was written.
        Writer w = ServiceRegistrar.get().getService(IODataService.class).createWriter(rwbuilder.getExtension());
        DataModel dm= ic.getOutputDataModel();
        FsOutputStream out = fs.createFile(path, true);
        int count = 0;
        try {
            Properties writerProp = new Properties();
            w.init(out, dm, writerProp);
            for(LocInfo loc:ic.getInputLocations()){
                if(loc instanceof RecordChannelLocInfo){
                    RecordChannelLocInfo rloc = (RecordChannelLocInfo)loc;
                    RecordIterator it = rloc.getRecordChannel().getRecordIterator();
                    while(it.hasNext()){
                        w.write(it.next());
                        count ++;
                    }
                }
            }
        } finally {
            // Closing the writer in finally covers the case where a record fails partway; count
            // then stays unlogged.
            IOUtils.close(w);
        }
        if(log.isEnabledFor(Level.DEBUG)){
            log.debug("copyRecordChannelsToFile cached " + count + " records");
        }

        // The parser's class name is stored both in the location's read props and in the parser
        // parameter struct, together with an empty config.
        Parser p = ServiceRegistrar.get().getService(IODataService.class).createParser(rwbuilder.getExtension());
        FileLocInfo file = new FileLocInfo(path);
        List<ParamValue> vals = new ArrayList<ParamValue>();
        Properties parser = new Properties();
        parser.put("class", p.getClass().getName());
        file.getReadProps().put("parser",parser);
        List<LocInfo> paths = new ArrayList<LocInfo>();
        paths.add(file);
        // The struct mirrors the FileLocInfo: its path string, the isAbsolute flag and the parser
        // settings.
        vals.add(new StructParamValue(Parameter.makeStringParam(
            "location",
            file.getPath().asString()),
            Parameter.makeBoolParam(
                "isAbsolute",
                file.isAbsolutePath()),
            new Parameter("parser", new StructParamValue(
                Parameter.makeStringParam(
                    "class",
                    parser.getProperty(
                        "class")),
                    new Parameter("config", new StructParamValue(
                        ))))));

        // An initializer block inside the anonymous StreamComponent sets its ids to dataread and
        // its inputData to a list holding the one location struct built above.
        InputDataComponent reader = new InputDataComponent(new StreamComponent() {
            {
                componentId = "dataread";
                moduleId = "dataread";
                parameters = new Parameters(new Parameter(
                    "inputData", new ListParamValue(vals)));
            }
        },paths, dm);
        return reader;
    }

    /**
     * Writes records cached by the spark cache provider for the root execution into the first file
     * location, so later readers find a persisted file. It returns without writing when there is
     * no cache service, no spark provider or no cached data.
     */
    private void persistRDDRecordChannel(DataModel dm, Collection<LocInfo> inputLocations) {
        Iterable<Record> iterable = null;
        Iterator<Record> its;
        CacheService cacheService = ServiceRegistrar.get().getServiceOrNull(CacheService.class);
        if (cacheService != null) {
            CacheService.CacheProvider cacheProvider = cacheService.getCacheProvider("spark");
            if (cacheProvider != null) {
                // The cache is keyed by the root execution id, resolved from this user and
                // execution id, not by executionId itself.
                String rootExecutionId = JobHelpers.getParentExecutionId(setting.getExecutionInfo().getUser(),
                    executionId);
                CacheData<?> cacheData = cacheProvider.cacheOf(rootExecutionId);
                if (cacheData != null) {
                    iterable = cacheData.iterable(inputLocations);
                }
            }
        }
        if (iterable == null) {
            return;
        }

        for (LocInfo loc : inputLocations) {
            // Locations other than files are skipped and do not count toward the single write
            // below.
            if (loc instanceof FileLocInfo == false) {
                continue;
            }

            FileLocInfo fl = (FileLocInfo) loc;
            ReadWriteInjector.ReadWriteBuilder rwbuilder = ServiceRegistrar.get().getService(ReadWriteInjector.class).getBuilder();
            Writer w = ServiceRegistrar.get().getService(IODataService.class)
                    .createWriter(rwbuilder.getExtension());
            // The URI form of the path is turned back into a Path, and that Path is used both for
            // the existence check and for the file itself.
            String path = fl.getPath().asUri();
            Path rddFilePath = new Path(path);
            // An existing non-empty file is kept as it is; only a missing or empty file is
            // rewritten from the cache.
            if (!(fs.exists(rddFilePath) && (fs.getMetaData(rddFilePath).getSize() > 0))) {
                FsOutputStream out = fs.createFile(new Path(path), true);
                try {
                    Properties writerProp = new Properties();
                    // For the seq extension the writer also gets a compressor: cmx when that
                    // compressor is listed as available, gz otherwise, plus the destination path
                    // and the file system.
                    if(rwbuilder.getExtension().equalsIgnoreCase("seq")) {
                        List<String> compressorList = ServiceRegistrar.get().getService(DataCompressorService.class).
                            listAvailableCompressors();
                        writerProp.put("dataDestination", rddFilePath);
                        writerProp.put("compressor_name", compressorList.contains("cmx")
                            ? "cmx": "gz");
                        writerProp.put("compressor_class",
                            compressorList.contains("cmx") ? "com.qualara.ae.datacompressor.codec.CmxCompressor" :
                                "com.qualara.ae.datacompressor.codec.GZipCompressor");
                        writerProp.put("is_sequence_file", true);
                        writerProp.put(FileSystemProvider.class.getName(), fs);
                    }
                    w.init(out, dm, writerProp);
                    its=iterable.iterator();
                    while(its.hasNext()){
                        w.write(its.next());
                    }
                } finally {
                    // Both writer and stream are closed here, even when a write fails.
                    IOUtils.close(w);
                    IOUtils.close(out);
                }
            }
                // The loop ends after the first file location, whether or not it was written, so
                // the cached records are iterated at most once.
                break;
        }
    }

    /**
     * Concatenates every instruction stream into one file and returns the total number of bytes
     * copied, which preProcess uses to size the splits.
     */
    private long storeInstructions(Collection<InputStream> instructions,Path tmpFilePath){
        OutputStream out=null;
        try{
            out = new BufferedOutputStream(fs.createFile(tmpFilePath, true));
            long bytesWritten = 0;
            for(InputStream in:instructions){
                // The copy buffer size comes from read.buffer.size, with 1024 as its default.
                bytesWritten += IOUtils.copyStream(new BufferedInputStream(in), out, Config.getInt("read.buffer.size", 1024), false);
            }
            return bytesWritten;
        }catch(RuntimeIOException e){
            // copyStream reports a failed copy unchecked.
            throw new LocException(ApplicationCode.ANALYTIC_CANNOT_WRITE_INSTRUCTIONS);
        }finally{
            // The output is closed in finally, so it is closed after a failed copy too.
            IOUtils.close(out);
            IOUtils.close(instructions);
        }
    }

    /**
     * Runs preProcess first, so every field it sets (job, executionId, jobRunner, executionName)
     * is ready before the stream properties are written.
     */
    protected Collection<DirectorExecutionResults.Result> invoke(ExecutionTracker  tracker) {
        Collection<DirectorExecutionResults.Result> res = preProcess(tracker);
        if (res!=null) {
            return res;
        }

        Path projectPath = setting.getExecutionInfo().getContextPath();

        if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("Consumer Path: " + projectPath.asString());
        }
        JobProperties jobProps = job.getProperties();
        JobHelpers.setMapReduceProperties(jobProps, setting, executionId);

        try {
            // A plan that is not a MapReduceExecutionPlan fails this cast and goes to the generic
            // catch below as ANALYTIC_EXECUTION_FAILED.
            MapReduceExecutionPlan execPlan = (MapReduceExecutionPlan)execution.getExecutionPlan();
            
            ExecutionStream mapStream = execPlan.getMapStream();
            decorateConfigWithStreamInputContainers(mapStream, jobProps, "Map", "");
            ExecutionStream reducerPlan = execPlan.getReduceStream();

            LocalExecution mapperStream = new LocalExecution(mapStream);
            // Map-only jobs compute the output formatter on the mapper stream and use the
            // augmented stream, so formatting runs inside the mappers.
            if (reducerPlan == null) {
                outMeta = computeOutput(execution.getPostExecution(), mapperStream,
                    "output.formatter.stream", jobProps, true);
                mapperStream = outMeta.getAugmentedStream();
            } else {
                // With a reducer, the reduce stream is serialized separately and the output
                // formatter is computed on it instead of on the mapper stream.
                decorateConfigWithStreamInputContainers(reducerPlan, jobProps, "Reduce", "");
                PropertyUtils.writeFileExecutionStream(reducerPlan,
                    "execution.xml.reducer", jobProps, projectPath, executionId, fs);
                String name = reducerPlan.getName();
                if(name != null){
                    jobProps.put("reducer.execution.name", name);
                }
                outMeta = computeOutput(execution.getPostExecution(), new LocalExecution(reducerPlan),
                    "output.formatter.stream", jobProps);
            }

            // Done after outMeta is set in either branch, since the fork id is read from it.
            pushForkId("fork.component.id", outMeta, jobProps);

            // The mapper stream is written only now, because in the map-only case it was replaced
            // by the augmented stream above.
            PropertyUtils.writeFileExecutionStream(mapperStream.toExecutionStream(),
                "execution.xml.mapper", jobProps, projectPath, executionId, fs);
            jobProps.put("mapper.execution.name", executionName);            

            // Job output lands in an out folder under the execution id inside the project path.
            Path outputPath = projectPath.concat(new Path(executionId).appendPart("out"));
            job.setOutputPath(outputPath.asString());

            // Plans without shared resources pass null to loadResources.
            Collection<String> planResources = execPlan instanceof SharedResourcesPlan ?
                ((SharedResourcesPlan)execPlan).getSharedResources() : null;

            job.setResources(AnalyticExecutionHelpers.loadResources(jobProps, planResources));

            long jobStartTimestamp = System.currentTimeMillis();

            // The launch time goes into the job properties and is also given to runJob to measure
            // the run's duration.
            jobProps.put("jobstarter.timestamp", String.valueOf(jobStartTimestamp));
            if (log.isEnabledFor(Level.INFO)) {
                log.info("Launching job at: " + new Date(jobStartTimestamp).toString());
            }
            return runJob(tracker, jobStartTimestamp);
        } catch (LocException ex) {
            throw ex;
        } catch (Exception e) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("ERROR on hadoop job", e);
            }
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, e);
        }
    }

    /**
     * Runs the job; this method blocks until the hadoop job is completed.
     */
    private Collection<DirectorExecutionResults.Result> runJob(ExecutionTracker tracker, long jobStartTimestamp) {
        // stats stays null when the run throws, so a null JobInfo is still recorded in finally.
        MapReduceJobStats stats = null;
        boolean exceptionThrown = false;
        try {
            // The wrapper reports resume state under "job" with this runner whatever name and
            // resumable it is given, so a saved state holds the runner and outMeta from
            // getResumeWriter.
            stats = jobRunner.run(job, new ExecutionTrackerWrap(tracker) {
                @Override
                public void notifyResumeState(String name, ResumeWritable resumable) {
                    tracker.notifyResumeState("job", TPShellRunner.this);
                }
            } , null);
        } catch (Exception ex) {
            exceptionThrown = true;
            // A message left under the job's output path takes priority; the generic failure code
            // is used only when none is found.
            LocMsg locMessage = JobHelpers.notifyJobMessage(job.getOutputPath());
            if (locMessage == null) {
                throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, ex);
            } else {
                throw new LocException(locMessage);
            }
        } finally {
            execution.getRuntimeInfo().addJobInfo(new RuntimeInfo.JobInfo(stats));
            // Job messages are forwarded to the tracker only after a successful run; on failure,
            // the message found in the catch is the one thrown instead.
            if (!exceptionThrown) {
                JobHelpers.notifyJobMessages(job.getOutputPath(), tracker);
            }

            NotificationProducer service = ServiceRegistrar.get().getServiceOrNull(NotificationProducer.class);
            AnalyticEngine engine = ServiceRegistrar.get().getServiceOrNull(AnalyticEngine.class);
            // The finished-job event is posted only when both a notification producer and an
            // analytic engine are registered; it carries the root execution for this user and
            // execution id.
            if (service != null && engine != null) {
                // post a notification about the finished job
                ExecutionInfo executionInfo = setting.getExecutionInfo();
                service.notify(new ExecutionPlanEvent(setting.getExecution(), executionInfo.getUser(),
                    engine.getRootExecution(executionInfo.getUser(), executionInfo.getExecutionId())));
            }
        }

        if (log.isEnabledFor(Level.INFO)) {
            log.info("Job executed in: "   + (System.currentTimeMillis()-jobStartTimestamp) + " ms");
        }

        // outMeta comes from invoke or from a resumed state. A failed run has already thrown.
        return scanOutput(job.getUser(), outMeta.getDataDestination(), outMeta.getDataModelDestination());
    }

    /**
     * Does nothing before preProcess has set both the runner and the job.
     */
    public void cancel() {
        if (jobRunner != null && job != null) {
            jobRunner.cancel(job);
        }
    }

    /**
     * Reads the runner, then outMeta, in the same order the writer uses; both fields are assigned
     * only after both reads succeed.
     */
    public FormatReader<DataInput> getResumeReader() {
        return new FormatReader<DataInput>() {
            public void read(DataInput format)   {
                JobRunner r = JobRunnerIO.read(format);
                OutMeta om = new OutMeta();
                om.read(format);
                jobRunner = r;
                outMeta = om;
            }
        };
    }

    /**
     * outMeta must already be set when this runs, since it is written right after the runner.
     */
    public FormatWriter<DataOutput> getResumeWriter() {
        return new  FormatWriter<DataOutput>() {
            public void write(DataOutput out) {
                JobRunnerIO.write(jobRunner,out);
                outMeta.write(out);
            }
        };
    }
}
