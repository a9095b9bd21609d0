/*
 * Turns the results of a director's execution into the list of output locations handed back to the
 * caller. processResults first lets the director run its post-analysis over the earlier results.
 * normalizeResults then reconciles earlier and new results: it deletes data the post-analysis did
 * not produce again, rewrites data models and flattens folders. The reconciled list is split into
 * one data result, container results and status results. Data and data models become file
 * locations, each container is copied to its export location or a temporary folder, and status
 * results are passed on unchanged; when no data was produced, the user's declared data model
 * destination is filled instead. The director code, execution info and tracker given to the
 * constructor are shared by every step, and a data result without a location is written to a
 * temporary CSV by running a one-component write stream.
 */
package com.qualara.ae.orchestrator.director;

import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.aslcodegen.struct.ContainerData;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.FsOutputStream;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.orchestrator.director.locs.DirContainerFileLocInfo;
import com.qualara.ae.orchestrator.director.locs.DirFileLocInfo;
import com.qualara.ae.orchestrator.shell.local.LocalExecutionConfig;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.pathservice.PathService;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.ContextProperties;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.IdMapping;
import com.qualara.analyticframework.api.StreamExecutor;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.container.ContainerLocality;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.ContainerIterator;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.stream.Components;
import com.qualara.analyticframework.api.stream.DataConnections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.directorapi.ContainerProducerDirector;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.analyticframework.directorapi.PostAnalysisRecordWriter;
import com.qualara.datamodel.DataModel;
import com.qualara.pushback.generators.Destination.DestinationInfo;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.control.ProgressMonitor;
import com.qualara.utilities.control.ProgressWatcher;
import com.qualara.utilities.control.Progressable;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.io.RuntimeIOException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds one director's code, execution info and progress tracker; processResults is the only entry
 * point and drives every private helper below.
 */
public class DirectorResultsHandler {
    private final static Logger log = Logger.getLogger(DirectorRunner.class);
    /**
     * Provider used by processResults, handleOnlyDataModel, lift and externalizeData;
     * normalizeResults does its own checks and deletes through a copy bound to the execution user,
     * and copyContainerChannel fetches its own provider.
     */
    private FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
    private DirectorCode dc;
    private ExecutionTracker tracker;
    private ExecutionInfo executionInfo;

    public DirectorResultsHandler(DirectorCode dc, ExecutionInfo executionInfo, ExecutionTracker tracker) {
        this.dc = dc;
        this.executionInfo = executionInfo;
        this.tracker = tracker;
    }

    /**
     * Returns the output locations in a fixed order: the data location and its data model, then
     * each container, then the user's destinations when only a data model exists, and last a
     * single entry wrapping every status result.
     */
    public ExecutionResults processResults(
                    DirectorResultsLocInfo dirInfo,
                    final OutputDataComponent writer
                    ) {

        final DirectorExecutionResults previousResults = dirInfo.getResults();
        // Runs the director's post-analysis over the earlier results; those results are closed
        // whether it returns or throws, so later steps use only their locations, types and data
        // model paths.
        DirectorExecutionResults newResults = doPostAnalysis(previousResults, dc.getDirector(), writer);

        // Collects output locations in the order they are found; the list becomes the returned
        // ExecutionResults.
        List<LocInfo> rh = new ArrayList<LocInfo>();

        // Normalization may delete, rewrite and move files on disk, so it has to finish before any
        // location below is read or returned.
        List<Result> norm = normalizeResults(previousResults, newResults);
        // When several data results remain, extract keeps only the last one; every container
        // result is kept.
        Tuple2<Result, Collection<Result>> p = extract(norm);
        Result dataResult = p._1();
        Collection<Result> containerResults = p._2();
        
        // Status results are split off here and only returned at the very end.
        Collection<Result> statusResults = extractStatusResults(norm);
        
        if (log.isEnabledFor(Level.DEBUG)) {
        	log.debug("Normalized results : " + norm);
        }

        // Set from the data result below and cleared as soon as any container is placed; if it
        // ends true, the user's declared destinations are filled in.
        boolean hasOnlyDataModel = false;

        if (dataResult != null) {
            if (dataResult instanceof DirectorRecordsResult) {
                DirectorRecordsResult res = (DirectorRecordsResult) dataResult;
                // A records result with a data model but no data location counts as
                // data-model-only; with neither, nothing is added and the flag stays false.
                Path resDM = res.getDataModelLocation() != null ? res.getDataModelLocation().asAbsolute() : null;
                hasOnlyDataModel = (res.getLocation() == null) && resDM != null;
                if (res.getLocation() != null) {
                    FileLocInfo fli = new DirFileLocInfo(res.getDataLoc(), res);
                    rh.add(fli);
                    // The data model location is added only after the data location, and only when
                    // the records result has one.
                    if (resDM != null) {
                        rh.add(new DataModelFileLocInfo(resDM));
                    }
                    if (log.isEnabledFor(Level.DEBUG)) {
                        log.debug("Result path " + fli + "; datamodel path " + resDM);
                    }
                }
            } else {
                // Other data results, such as the temporary CSV built for a result without a
                // location, are added by location, and their data model is read from the record
                // channel and written beside the data. Example: data at /out/res.csv gets its data
                // model at /out/res.csv.xml.
                Path loc = new Path(dataResult.getLocation());
                rh.add(new FileLocInfo(loc));
                RecordChannel rch = dataResult.asRecordChannel();
                try {
                    if (rch != null) {
                        DataModel dm = rch.getDataModel();
                        if (dm != null) {
                            String last = loc.lastPart();
                            Path dmPath = loc.dropLast().appendPart(last + ".xml");
                            fs.createFile(dm.asBinary(), dmPath, true);
                            rh.add(new DataModelFileLocInfo(dmPath));
                        }
                    }
                } finally {
                    // The channel is closed even when writing the data model fails; channels that
                    // are not Closeable are left open.
                    if (rch instanceof Closeable) {
                        IOUtils.close((Closeable) rch);
                    }
                }
            }
        } else {
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("This execution does not have any records results. We are going to use the initial computed datamodel as a datamodel response");
            }
            // No data result at all: the user destinations are filled from the precomputed or
            // declared data model unless a container turns up below.
            hasOnlyDataModel = true;
        }

        if (!containerResults.isEmpty()) {
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("We have some container results");
            }
            for (Result result : containerResults) {
                if (log.isEnabledFor(Level.DEBUG)) {
                    log.debug("The container result: " + result.getLocation());
                }
                // Each channel places its containers and returns the flag cleared once any
                // container was yielded, or unchanged if none was.
                hasOnlyDataModel = copyContainerChannel(rh, hasOnlyDataModel, result.asContainerChannel());
            }
        } else {
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("We don't have any container results this execution");
            }
        }

        // Containers from a container-producing director are placed after those of the results
        // themselves, so their entries follow.
        hasOnlyDataModel = handleContainerProducerDirector(rh, hasOnlyDataModel);

        if (hasOnlyDataModel) {
            handleOnlyDataModel(dirInfo, rh);
        }
        
        // Status results are not written anywhere; they are wrapped again in one results entry so
        // the caller receives them unchanged, after all locations.
        if (!statusResults.isEmpty()) {
                rh.add(new DirectorResultsLocInfo(new DirectorExecutionResults(statusResults)));
            }

        return new ExecutionResults(rh);
    }

    /**
     * Fills the user's declared destinations when the run produced no data. Nothing happens unless
     * the output data model location is a file location. An existing data model file is kept;
     * otherwise the precomputed data model is written, falling back to the code's output data
     * model. If both are null no file is written, but the location is still returned.
     */
    private void handleOnlyDataModel(DirectorResultsLocInfo dirInfo, List<LocInfo> rh) {
        Path userDataDestination = extractUserDataDestination(dc);
        Path userDataModelDestination = extractUserDataModelDestination(dc);
        DataModel preComputedOutputDataModel = dirInfo.getPreComputedOutputDataModel();

        if (userDataModelDestination != null) {
            if (!fs.exists(userDataModelDestination)) {
                if (preComputedOutputDataModel != null) {
                    fs.createFile(preComputedOutputDataModel.asBinary(), userDataModelDestination, true);
                } else {
                    DataModel outputDataModel = dc.getOutputDataModel();
                    if (outputDataModel != null) {
                        fs.createFile(outputDataModel.asBinary(), userDataModelDestination, true);
                    }
                }
            }

            if (userDataDestination != null) {
                if (!fs.exists(userDataDestination)) {
                    // An empty data file is created so the returned data location exists even
                    // though no records were produced; an existing file is left as it is.
                    fs.createFile(new ByteArrayInputStream(new byte[0]), userDataDestination, true);
                }
                // The data location is added before the data model location, matching the order
                // used for real data results.
                rh.add(new FileLocInfo(userDataDestination));
            }

            rh.add(new DataModelFileLocInfo(userDataModelDestination));
        }
    }

    /**
     * Only a ContainerProducerDirector is asked for a channel; for any other director the flag is
     * returned unchanged.
     */
    private boolean handleContainerProducerDirector(List<LocInfo> rh, boolean hasOnlyDataModel) {
        ExecutionDirector dir = dc.getDirector();
        if (dir instanceof ContainerProducerDirector) {
            ContainerProducerDirector prod = (ContainerProducerDirector) dir;
            hasOnlyDataModel = copyContainerChannel(rh, hasOnlyDataModel, prod.getContainerChannel());
        }
        return hasOnlyDataModel;
    }

    /**
     * Places each container of the channel and adds a DirContainerFileLocInfo for it to rh,
     * returning the updated data-model-only flag. A null channel, or one yielding no containers,
     * leaves the flag as given; each container is opened, placed and closed before the next one is
     * fetched.
     */
    private boolean copyContainerChannel(
                        List<LocInfo> rh,
                        boolean hasOnlyDataModel,
                        ContainerChannel cch) {
        if (cch != null) {
            Collection<ContainerData> outputContainers = dc.getOutputContainers();
            Map<String, ContainerData> name2Uri = new HashMap<String, ContainerData>();

            // Only export containers are indexed, by name; if two share a name the later one wins,
            // and every container not found here goes to the temporary folder.
            for (ContainerData containerData : outputContainers) {
                if (containerData.isExport()) {
                    name2Uri.put(containerData.getName(), containerData);
                }
            }

            FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);

            ContainerIterator it = cch.getContainerIterator();
            while (it.hasNext()) {
                hasOnlyDataModel = false;

                ReadableContainer container = it.next();
                container.open();
                try {
                    String containerName = container.getName();
                    ContainerData cd = name2Uri.get(containerName);

                    // If the container it is not an export we put it inside the container location
                    Path fullPath = null;
                    if (cd == null) {
                        PathService ps = ServiceRegistrar.get().getService(PathService.class);
                        // Example: a container named stats is written to <context path>/<execution
                        // temp location>/.containers/stats.con.
                        fullPath = executionInfo.getContextPath().concat(ps.getExecutionTempLocation(executionInfo.getExecutionId()))
                                        .appendPart(".containers")
                                        .appendPart(containerName + ".con");

                    } else {
                        Path uriPath = cd.locationAsPath();
                        // A relative export location is resolved against the context path and made
                        // absolute; an absolute one is used as is.
                        fullPath = uriPath.isAbsolute() ? uriPath : executionInfo.getContextPath().concat(uriPath).asAbsolute();
                    }

                    // A container whose own location is an existing directory is referenced where
                    // it is instead of copied, and fullPath is not used for it.
                    if (container instanceof ContainerLocality) {
                        ContainerLocality containerLocality = (ContainerLocality) container;

                        try {
                            Path p = new Path(containerLocality.getLocation());

                            if (fs.exists(p) && fs.getMetaData(p).isDir()) {
                                rh.add(new DirContainerFileLocInfo(p, ResultBuilder.buildResult(container, containerName, p)));
                                continue;
                            }
                        } catch (Exception e) {
                            if (log.isEnabledFor(Level.DEBUG)) {
                                log.debug("Error copying the object store.", e);
                            }
                        }
                    }

                    InputStream is = container.asInputStream();

                    // The target file is created before anything is read from the container's
                    // stream.
                    FsOutputStream out = fs.createFile(fullPath, true);
                    try {
                        // The buffer size comes from read.buffer.size, defaulting to 1024; the
                        // location is added only after the copy completes.
                        IOUtils.copyStream(is, out, Config.getInt("read.buffer.size", 1024), true);
                        rh.add(new DirContainerFileLocInfo(fullPath, ResultBuilder.buildResult(container, containerName, fullPath)));
                    } catch (RuntimeIOException e) {
                        // Copy failures surface as an analytic execution failure, and the
                        // container is still closed by the finally block.
                        throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, e);
                    }
                } finally {
                    // Runs for both the copy and the in-place reference, since continue inside try
                    // still passes through finally.
                    IOUtils.close(container);
                }
            }
        }
        return hasOnlyDataModel;
    }

    /**
     * Wraps one placed container as a CONTAINER result whose location is the path it was placed
     * at, so it is returned like any other container result.
     */
    private static class ResultBuilder {
        private static Result buildResult(final ReadableContainer container, final String name, final Path fullPath) {
            return new Result(fullPath.asString()) {
                {
                    // The type is set in an instance initializer because Result exposes it as a
                    // field rather than a constructor argument.
                    this.type = ResultType.CONTAINER;
                }

                @Override
                public ContainerChannel asContainerChannel() {
                    return new ContainerChannel() {

                        @Override
                        public String getName() {
                            return name;
                        }

                        @Override
                        public ContainerIterator getContainerIterator() {
                            // Single-pass iterator: hasNext is true until next has returned the
                            // container once; later next calls return null, and progress moves
                            // from 0 to 1 at that call.
                            return new ContainerIterator() {

                                boolean has = true;

                                @Override
                                public boolean hasNext() {
                                    return has;
                                }

                                @Override
                                public ReadableContainer next() {
                                    if (!has) {
                                        return null;
                                    }
                                    has = false;
                                    return container;
                                }

                                @Override
                                public float getProgress() {
                                    return has ? 0f : 1f;
                                }
                            };
                        }
                    };
                }

                @Override
                public InputStream asInputStream() {
                    return container.asInputStream();
                }

                @Override
                public RecordChannel asRecordChannel() {
                    // Container results carry no records, so callers get null here.
                    return null;
                }

                @Override
                public void close() throws IOException {
                    // Closing the result closes the wrapped container.
                    container.close();
                }
            };
        }
    }

    /**
     * Splits normalized results by type: the last DATA result seen comes back first (null if
     * none), and all CONTAINER results, in order, second; other types are skipped.
     */
    private Tuple2<Result, Collection<Result>> extract(List<Result> results) {
        Result data = null;
        List<Result> container = new ArrayList<Result>();
        for (Result r : results) {
            if (r.getType() == Result.ResultType.DATA) {
                data = r;
            } else if (r.getType() == Result.ResultType.CONTAINER) {
                container.add(r);
            }
        }
        return new Tuple2<Result, Collection<Result>>(data, container);
    }
    
    /**
     * Collects STATUS results in order; an empty list means no status entry is added to the
     * output.
     */
    private Collection<Result> extractStatusResults(List<Result> results) {
        Collection<Result> statusResults = new ArrayList<Result>();
        
        for (Result r : results) {
            if (r.getType() == Result.ResultType.STATUS) {
                statusResults.add(r);
            }
        }
        
        return statusResults;
    }
    
    /**
     * Returns the path of the first file location among the code's output locations, or null when
     * there is none.
     */
    private Path extractUserDataDestination(DirectorCode dc) {
        for (LocInfo l : dc.getOutputLocations()) {
            if (l instanceof FileLocInfo) {
                return ((FileLocInfo) l).getPath();
            }
        }
        return null;
    }

    /**
     * Returns the output data model path only when it is declared as a file location; any other
     * kind of location yields null, which makes handleOnlyDataModel do nothing.
     */
    private Path extractUserDataModelDestination(DirectorCode dc) {
        LocInfo l = dc.getOutputDataModelLocation();
        if (l instanceof FileLocInfo) {
            return ((FileLocInfo) l).getPath();
        }
        return null;
    }

    /**
     * Runs postAnalyze on the earlier results and returns whatever it produces, which may be null.
     * Progress goes to the tracker, and the earlier results are closed whether or not postAnalyze
     * throws.
     */
    private DirectorExecutionResults doPostAnalysis(
                    final DirectorExecutionResults previousResults,
                    final ExecutionDirector director,
                    final OutputDataComponent writer) {
        // Directors that write records after analysis are given the writer's first output location
        // and its data model path, both cast to file locations, under channel name dirout with no
        // parser name.
        if (director instanceof PostAnalysisRecordWriter) {
            ((PostAnalysisRecordWriter) director).setWriterInfo(new PostAnalysisRecordWriter.WriterInfo() {
                @Override
                public Result resultFromWriter() {
                    Path dataModel = ((FileLocInfo) writer.getDataModelLocation()).getPath();
                    return new DirectorRecordsResult((FileLocInfo) writer.getOutputLocations().get(0),
                                    dataModel,
                                    "dirout", null);
                }

                @Override
                public StreamComponent writerComponent() {
                    return writer.getComponent();
                }
            });
        }

        DirectorExecutionResults newResults = null;

        ProgressMonitor pm = new ProgressMonitor() {

            @Override
            public void onProgress(final float p) {
                tracker.notifyProgress(new ExecutionProgress() {
                    @Override
                    public float getPercent() {
                        // Post-analysis fills the last tenth of overall progress: p of 0 reports
                        // 0.9, 0.5 reports 0.95 and 1 reports 1.0.
                        return 90f / 100f + p * (10f / 100f);
                    }
                });
            }
        };

        try {
            // Progressable directors are watched with an interval argument of 1000 while
            // postAnalyze runs; the watcher is shut down even if postAnalyze throws.
            if (director instanceof Progressable) {
                ProgressWatcher watcher = new ProgressWatcher(pm);
                try {
                    newResults =
                                    watcher.watch(
                                                    (Progressable) director, 1000, new Callable<DirectorExecutionResults>() {

                                                        @Override
                                                        public DirectorExecutionResults call() throws Exception {
                                                            return director.postAnalyze(previousResults);
                                                        }
                                                    });
                } finally {
                    watcher.shutdown();
                }
            } else {
                // does not support progress notifications.
                newResults = director.postAnalyze(previousResults);
                // Without progress support, completion is reported once after postAnalyze returns;
                // a throw skips this report.
                pm.onProgress(1.0f);
            }
        } finally {
            // if PA succeeded or fails (an ex is raised), we close the input
            // enumeration
            closeResults(previousResults);
        }
        return newResults;
    }

    /**
     * Closes each result in turn; a null set is ignored.
     */
    private void closeResults(DirectorExecutionResults results) {
        if (results != null) {
            for (DirectorExecutionResults.Result result : results) {
                IOUtils.close(result);
            }
        }
    }

    /**
     * Normalization of the results produced by parse and pa:
     * <ul>
     * <li>data results of parse that the pa produced again are kept, with their
     * datamodel overwritten by the one of the pa; the others are deleted
     * <li>kept data results are lifted when their location is a dir
     * <li>pa results with a location not known to parse are added
     * </ul>
     */
    protected List<Result> normalizeResults(
        DirectorExecutionResults initialResults,
        DirectorExecutionResults actualResults) {

        List<Result> keep = new ArrayList<Result>();

        // Without earlier results nothing is kept, not even the results of the post-analysis.
        if (initialResults == null) {
            return keep;
        }

        List<DirectorRecordsResult> keptItems = new ArrayList<DirectorRecordsResult>();

        // Existence checks, data model writes and deletes below act as the execution's user
        // through a provider bound to that user.
        FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class).createWithUser(executionInfo.getUser());

        for (Result in : initialResults) {
            // Each earlier DATA result is expected to be a DirectorRecordsResult, as the cast
            // requires.
            if (in.getType() == Result.ResultType.DATA) {
                DirectorRecordsResult dr = (DirectorRecordsResult) in;

                String inLoc = dr.getLocation();
                Path dmLoc = dr.getDataModelLocation();

                // Runs for every data result with a data model path before the checks below, so a
                // task-suffixed data model file is renamed before any matching or deletion.
                adjustDataModelLocation(fs, dmLoc);

                // Results with neither a data nor a data model location are dropped without any
                // cleanup.
                if (inLoc == null && dmLoc == null) {
                    continue;
                }

                // When post-analysis returned null, earlier data is neither kept nor deleted, and
                // the method ends up returning an empty list.
                if (actualResults == null) {
                    continue;
                }

                boolean inputIsInActual = false;
                // An earlier data result survives when a post-analysis result has the same
                // location or, failing that, is a DirectorDataModelResult with the same data model
                // path; the first match ends the search.
                for (Result act : actualResults) {
                    String actLoc = act.getLocation();

                    if (inLoc != null && inLoc.equals(actLoc)) {
                        // overwrite the datamodel of the input location with the
                        // result of the pa; data no parser reads keeps the data model it has, and
                        // data without a data model path gets none.
                        RecordChannel rch = act.asRecordChannel();
                        try {
                            DataModel updatedDM = rch != null ? rch.getDataModel() : null;
                            // The data model file is rewritten with the post-analysis data model
                            // only when both it and the path exist; a write failure is logged and
                            // the result is still kept.
                            if (updatedDM != null && dmLoc != null) {
                                String dmXml = updatedDM.toXmlString();
                                try {
                                    IOUtils.copyStream(IOUtils.stringToInputStream(dmXml), fs.createFile(dmLoc, true), 1024, true);
                                } catch (RuntimeIOException e) {
                                    if (log.isEnabledFor(Level.ERROR)) {
                                        log.error("Cannot write the data model to path " + inLoc);
                                    }
                                }
                            }
                            inputIsInActual = true;
                            keptItems.add(dr);
                        } finally {
                            if (rch instanceof Closeable) {
                                IOUtils.close((Closeable) rch);
                            }
                        }
                        break;
                    } else if (dmLoc != null) {
                        if ((act instanceof DirectorDataModelResult) 
                                        && dmLoc.equals(((DirectorDataModelResult) act).getDataModelLocation())) {
                            if (log.isEnabledFor(Level.DEBUG)) {
                                log.debug("No data was found but there is a datamodel...");
                            }
                            inputIsInActual = true;
                            keptItems.add(dr);
                            break;
                        }
                    }
                }

                // Any earlier data result left unmatched has its data and data model deleted, each
                // only if present.
                if (!inputIsInActual) {
                    // the pa did not produce this input again: remove its data and datamodel
                    Path path = new Path(inLoc);
                    if (fs.exists(path)) {
                        fs.delete(path);
                    }
                    if (dmLoc != null && fs.exists(dmLoc)) {
                        fs.delete(dmLoc);
                    }
                }
            } else if (in.getType() == Result.ResultType.CONTAINER) {
                // Earlier containers are kept only if post-analysis returned a container at the
                // same location; unmatched ones are simply not kept.
                if (actualResults != null) {
                    for (Result act : actualResults) {
                        if (act.getType() == Result.ResultType.CONTAINER
                                        && act.getLocation().equals(in.getLocation())) {
                            keep.add(in);
                            break;
                        }
                    }
                }
            }
        }

        // Kept records are flattened once: results already marked normalized pass through, the
        // others are rebuilt with lifted paths and marked normalized.
        for (DirectorRecordsResult keptItem : keptItems) {
            if (!keptItem.normalized()) {
                // dmPath starts as the data model's parent folder and stays that when the parent
                // is missing, is not a folder or is empty.
                Path parentDM = keptItem.getDataModelLocation() != null ? keptItem.getDataModelLocation().dropLast() : null;
                Path dmPath = parentDM;

                if (parentDM != null && fs.exists(parentDM)) {
                    FileSystemMeta dmMeta = fs.getMetaData(parentDM);
                    if (dmMeta.isDir()) {
                        List<Path> dmFolder = fs.readFolder(parentDM);
                        if (dmFolder.size() == 1) {
                            // Example: for data model /r/ch/dm with /r/ch holding only the file
                            // dm, lift moves it out, removes /r/ch and moves it back as /r/ch, so
                            // dmPath becomes /r/ch.
                            dmPath = lift(parentDM.concat(dmFolder.get(0)));
                        } else if (dmFolder.size() > 1) {
                            // With several entries, the one named like the data model's last part
                            // is the entry lifted.
                            Path dmChannelName = keptItem.getDataModelLocation().lastPartAsPath();
                            if (log.isEnabledFor(Level.DEBUG)) {
                                log.debug("We have multiple channels. Using the channel output: " + dmChannelName.asString());
                            }
                            dmPath = lift(parentDM.concat(dmChannelName));
                        }
                    }
                }

                // The data location is made absolute and lifted the same way; the rebuilt result
                // takes its location from withPath on the original data location and keeps the
                // channel and parser names.
                Path dataPath = new Path(keptItem.getLocation()).asAbsolute();
                dataPath = lift(dataPath);

                FileLocInfo dataLoc = keptItem.getDataLoc().withPath(dataPath);

                keep.add(new DirectorRecordsResult(
                                dataLoc, dmPath,
                                keptItem.getChannelName(), keptItem.getParserName()).asNormalized());
            } else {
                keep.add(keptItem);
            }
        }

        if (actualResults == null) {
            return keep;
        }

        // Post-analysis results at locations absent from the earlier results are added as new
        // outputs in their order; results at a known location were handled above.
        for (Result act : actualResults) {
            if (act.getLocation() != null) {
                boolean found = false;
                for (Result in : initialResults) {
                    if (act.getLocation().equals(in.getLocation())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    keep.add(act);
                }
            } else if (act.getType() == Result.ResultType.DATA) {
                /**
                 * A data result without a location: its channel is written to a
                 * temporary location and a result pointing there is returned.
                 */

                keep.add(constructResult(act));
                // Returns right after the first location-less data result, so later post-analysis
                // results are not examined.
                return keep;
            }
        }

        return keep;
    }
    
    /**
     * When the expected data model file is missing, the first entry of its folder whose name
     * starts with the expected name is moved into its place and every later match is deleted.
     * Example: expecting /out/dm with /out listing dm-1 then dm-2, dm-1 becomes /out/dm and dm-2
     * is deleted. A null path or an existing file leaves the folder untouched.
     */
    private void adjustDataModelLocation(FileSystemProvider fileSystem, Path dataModelLocation) {
        boolean found = false;;
        if (dataModelLocation != null && !fileSystem.exists(dataModelLocation)) {
            List<Path> dmLocList = fileSystem.readFolder(dataModelLocation.dropLast());
            
            for (Path dmLocWithTaskId : dmLocList) {
                if (dmLocWithTaskId.lastPart().startsWith(dataModelLocation.lastPart())) {
                    Path dmLocWithTaskIdPath = dataModelLocation.dropLast().appendPart(dmLocWithTaskId.asString());
                    
                    if(!found) {
                        fileSystem.move(dmLocWithTaskIdPath, dataModelLocation, false);
                        found = true;
                    } else {
                        fileSystem.delete(dmLocWithTaskIdPath);
                    }
                }
            }
        }
    }

    /**
     * Moves the content of p up one level and returns where it now lives; a null or missing p is
     * returned unchanged.
     */
    private Path lift(Path p) {
        Path destination = p;

        String executionId = executionInfo.getExecutionId();

        if (p != null && fs.exists(p)) {
            FileSystemMeta meta = fs.getMetaData(p);
            // Folder case, e.g. /a/x holding x and y: both move to /a/x-tmp-<id> and
            // /a/y-tmp-<id>, /a/x is deleted, then they are renamed to /a/x and /a/y and /a is
            // returned; the temporary names let an entry share the folder's own name.
            if (meta.isDir()) {
                List<Path> parts = fs.readFolder(p);
                for (Path part : parts) {
                    fs.move(p.appendPart(part.asString()), p.dropLast()
                        .appendPart(part.lastPart() + "-tmp-" + executionId), true);
                }
                // A path ending in /. names the folder by a self reference and is not deleted,
                // while its entries still move up.
                if (!p.asString().endsWith("/.")) {
                    fs.delete(p);
                }
                for (Path part : parts) {
                    fs.move(p.dropLast().appendPart(part.lastPart() + "-tmp-" + executionId), p.dropLast()
                        .appendPart(part.lastPart()), true);
                }
                destination = p.dropLast();
            } else { // it's a file
                // File case, e.g. /a/b/f: the file moves to /a/b-tmp-<id>, the folder /a/b is
                // deleted and the file is renamed to /a/b, which is returned.
                Path parent = p.dropLast();
                Path lifted = new Path(parent.asString() + "-tmp-" + executionId);
                fs.move(p, lifted, true);
                fs.delete(parent);
                fs.move(lifted, parent, true);

                destination = parent;
            }
        }

        return destination;
    }

    /**
     * Writes a location-less data result's records to a new temporary CSV and returns a DATA
     * result pointing there; channel, stream and close still go to the original result.
     */
    private Result constructResult(Result act) {
        final Path actLoc =
                        OrchestratorUtils.makeFullTempLocation(executionInfo.getContextPath(), executionInfo.getExecutionId()).appendPart(
                                        StringUtils.randomString(8)).appendPart(
                                        ".csv");

        RecordChannel channel = act.asRecordChannel();
        try {
            externalizeData(channel, new DestinationInfo() {

                @Override
                public String getType() {
                    return null;
                }

                @Override
                public LocInfo getDestination() {
                    return new FileLocInfo(actLoc);
                }

                @Override
                public LocInfo getDataModelDestination() {
                    return new FileLocInfo(actLoc.dropLast().appendPart(".xml"));
                }

                // A file in the execution's temp folder.
                @Override
                public boolean isIntermediate() {
                    return true;
                }
            });

        } catch (LocException e) {
            throw e;
        } finally {
            // The channel used for writing is closed here; asRecordChannel on the returned result
            // asks the original result for a channel again.
            if (channel instanceof Closeable) {
                IOUtils.close((Closeable) channel);
            }
        }

        return new Result() {
            {
                this.location = actLoc.asUri();
                this.type = ResultType.DATA;
            }

            @Override
            public void close() throws IOException {
                act.close();
            }

            @Override
            public RecordChannel asRecordChannel() {
                return act.asRecordChannel();
            }

            @Override
            public ContainerChannel asContainerChannel() {
                return null;
            }

            @Override
            public InputStream asInputStream() {
                return act.asInputStream();
            }
        };
    }

    private void externalizeData(final RecordChannel channel, DestinationInfo destinationInfo) {

        try {
            if (destinationInfo != null) {
                List<Parameter> params = new ArrayList<Parameter>();

                Path path = ((FileLocInfo) destinationInfo.getDestination()).getPath();
                params.add(Parameter.makeStringParam("dataDestination", (path.isAbsolute() ? "file://" : "") + path.asString()));

                Path dmPath = ((FileLocInfo) destinationInfo.getDataModelDestination()).getPath();
                if (dmPath != null) {
                    params.add(Parameter.makeStringParam("dataModelDestination", (dmPath.isAbsolute() ? "file://" : "") + dmPath.asString()));                    
                }

                // The writer is named by the class of the CSV writer the IO data service creates,
                // with an empty config struct.
                Parameter clasParam =
                                new Parameter("class", new StringParamValue(
                                                ServiceRegistrar.get().getService(IODataService.class).createWriter("csv").getClass().getName()));

                Parameter configParam = new Parameter("config", new StructParamValue());

                Parameter writerParam =
                                new Parameter(
                                                "writer",
                                                new StructParamValue(clasParam, configParam));

                params.add(writerParam);

                StreamComponent writeComponent = new StreamComponent() {
                    {
                        this.id = "0";
                        this.componentId = "datawrite";
                        this.moduleId = "datawrite";
                        this.parameters = new Parameters(params);
                    }
                };

                // The single component, id 0, is connected to the application; the stream's first
                // start node is then fed this one channel as application input.
                final ExecutionStream exec = new ExecutionStream(new Components(writeComponent), new DataConnections()
                                .connect("0", "application"), null);

                String startId = exec.getDataConnections().getStartNodes().iterator().next();
                StreamExecutor executor = StreamExecutor.newExecutor(new ExecutionStream(exec){
                                {
                                    this.applicationInputData = new IdMapping<TraversableBuilder<RecordChannel>>(){{
                                                                    List<RecordChannel> set = new ArrayList<RecordChannel>();
                                                                    set.add(channel);
                                                                    mapId(startId, AFUtils.toTraversableBuilder(set));                                

                                                    }};
                                }
                                }, 
                                new ExecutionContext() {

                                    @Override
                                    public String getExecutionId() {
                                        return executionInfo.getExecutionId();
                                    }

                                    @Override
                                    public String resolvePath(String path) {
                                        // Relative paths in the parameters are resolved against
                                        // the execution's context path.
                                        return OrchestratorUtils.resolvePath(executionInfo.getContextPath(), path);
                                    }

                                    @Override
                                    public ContextProperties getProperties() {
                                        // Properties hand the write component this handler's file
                                        // system provider and the execution user's name and
                                        // consumer name.
                                        ContextProperties p = new ContextProperties();
                                        p.put(FileSystemProvider.class.getName(), fs);
                                        p.put("ae.user.name", executionInfo.getUser().getName());
                                        p.put("ae.consumer", executionInfo.getUser().getConsumer().getName());                                        
                                        return p;
                                    }

                                    @Override
                                    public int getContextSeed() {
                                        // The seed comes from the director code, so the write
                                        // stream shares the execution's seed.
                                        return dc.getContextSeed();
                                    }
                                },
                                new LocalExecutionConfig());

                // Runs the stream to completion before returning, so the files exist when
                // constructResult builds its result.
                executor.executeAndTerminate();
            } else {
                // A null destination only logs a warning and writes nothing.
                if (log.isEnabledFor(Level.WARN)) {
                    log.warn("No destinationInfo set");
                }
            }
        } catch (LocException e) {
            // A LocException is logged and rethrown as it is; any other failure is logged and
            // wrapped as an analytic execution failure.
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("Exception received on writing data", e);
            }
            throw e;
        } catch (Exception e) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("Exception received on writing data", e);
            }
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, e);
        }
    }
}
