/*
 * Runs director code by handing it to DirectorRunner, which calls back for iterations; each
 * iteration is started as a non-async child execution on the analytic engine, in a shell picked
 * from that iteration's execution plan. Before running, the write component is split off the
 * code's post execution, and the requested output locations and containers are captured. On
 * success, a wrapping monitor moves the produced data file, data model file and directory
 * containers to the requested locations and reports those in place of the produced ones. init must
 * be called before execute, since execute and the iteration callback both read the stored context.
 */
package com.qualara.ae.orchestrator.shell.director;

import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.aslcodegen.struct.ContainerData;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ExecutionShellRegistrar;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.executionshelldef.ShellContext;
import com.qualara.ae.executionshelldef.ShellRunner;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.objectstore.ObjectStore;
import com.qualara.ae.objectstore.ObjectStoreException;
import com.qualara.ae.objectstore.ObjectStoreProvider;
import com.qualara.ae.orchestrator.commands.impl.StartCodeExecution;
import com.qualara.ae.orchestrator.director.DirectorRunner;
import com.qualara.ae.orchestrator.director.locs.DirContainerFileLocInfo;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.orchestrator.engine.ExecutionTrackerBase;
import com.qualara.ae.orchestrator.shell.local.LocalEmptyDirectorShell;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.sharedobjectmodel.locations.ContainerFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.directorapi.plans.DataParallelPlan;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.JoinExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.MetaExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.NamedExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.NonEquiJoinPlan;
import com.qualara.analyticframework.directorapi.plans.SortExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.TaskParallelPlan;
import com.qualara.analyticframework.directorapi.plans.UnionExecutionPlan;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.functional.Tuple3;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Basic ShellRunner for Director.
 */
class DirectorControllerShellRunner implements ShellRunner {

    private static final Logger log = Logger.getLogger(DirectorControllerShellRunner.class);

    /**
     * Null until init runs; execute dereferences it at once.
     */
    private ShellContext setting;
    /**
     * Volatile so a cancel from another thread is seen by later iteration callbacks; setting it
     * only stops iterations not yet started, as nothing here interrupts a running child.
     */
    private volatile boolean canceled = false;

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public void init(ShellContext setting) {
        this.setting = setting;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void execute(final ExecutionTracker tracker) {
        // File system access is scoped to the execution's user, and the success monitor does its
        // moves and file creation through it.
        final FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class).createWithUser(setting.getExecutionInfo().getUser());

        DirectorCode dc = (DirectorCode) setting.getExecution();

        // Captured before the post execution is replaced below, because the success monitor needs
        // the originally requested outputs to know where results belong.
        final Collection<LocInfo> outs = dc.getPostExecution().getOutputLocations();
        final Collection<ContainerData> containerOuts = dc.getOutputContainers();
        // The first part is the post execution without its write component, the second is that
        // component; dc is reassigned because withWriteComponent returns the code used from here
        // on.
        Tuple2<LocalExecution, OutputDataComponent> ex = dc.getPostExecution().excludeWriteComponent();
        dc = dc.withWriteComponent(ex._2());

        //Set the postexecution to just execute the next task and provide input
        dc.setPostExecution(ex._1());

        // The cast requires the tracker to be an ExecutionTrackerBase; withMonitor lets the
        // monitor below intercept the final results before they reach the tracker.
        ExecutionTrackerBase tb = (ExecutionTrackerBase) tracker;

        DirectorRunner.RunnerData rd = new DirectorRunner.RunnerData.Builder().
                setDirectorCode(dc).
                setExecutionInfo(setting.getExecutionInfo()).
                setTracker(tb.withMonitor(new ExecutionMonitorBase(tracker) {
                    @Override
                    public void onSuccess(ExecutionResults r) {
                        // Requested outputs and actual results are split the same way, so source
                        // and destination of each kind can be paired.
                        Tuple3<FileLocInfo, DataModelFileLocInfo, Collection<LocInfo>> write = extraWriteLocations(outs);
                        Tuple3<FileLocInfo, DataModelFileLocInfo, Collection<LocInfo>> actual = extraWriteLocations(r);

                        FileLocInfo srcData = actual._1();
                        FileLocInfo destData = write._1();
                        DataModelFileLocInfo srcDM = actual._2();
                        DataModelFileLocInfo destDM = write._2();

                        // Moves run before the list is built, so every reported location already
                        // holds its file.
                        moveResult(srcData, destData);
                        moveResult(srcDM, destDM);

                        // For the data file and the data model file alike, the requested
                        // destination is reported when present, otherwise the produced source;
                        // when neither exists nothing is added for that kind.
                        List<LocInfo> list = new ArrayList<LocInfo>();
                        if (destData != null) {
                            if (srcData != null) {
                                // The destination keeps the read properties of the produced file,
                                // so readers parse the moved file the same way; its own path (a
                                // read property too) stays.
                                destData = destData.withReadProps(srcData.getReadProps()).withPath(destData.getPath());
                            }
                            list.add(destData);
                        } else if (srcData != null) {
                            list.add(srcData);
                        }

                        if (destDM != null) {
                            list.add(destDM);
                        } else if (srcDM != null) {
                            list.add(srcDM);
                        }

                        Collection<LocInfo> other = actual._3();
                        if (other != null) {
                            // Only entries that were neither the data file nor the data model file
                            // reach moveContainers.
                            list.addAll(moveContainers(other, containerOuts));
                        }

                        // The relocated list replaces the engine's results, so the tracker sees
                        // the requested paths.
                        super.onSuccess(new ExecutionResults(list));
                    }

                    // Paths are compared as strings: when they differ, the destination's parent
                    // folder is created, then the source is moved over. Example: source
                    // /ctx/tmp/e1/out.csv and destination /res/out.csv creates /res, then moves. A
                    // missing source with an absent destination gets an empty file; equal paths or
                    // no destination do nothing.
                    private void moveResult(FileLocInfo source, FileLocInfo dest) {
                        if (source != null && dest != null && !source.getPath().asString().equals(dest.getPath().asString())) {
                            Path ap = dest.getPath();
                            Path sp = source.getPath();
                            fs.createFolder(ap.dropLast(), true);
                            fs.move(sp, ap, true);
                            // Only a moved source lying under this execution's temp location is
                            // passed to notifyTempPath; sources elsewhere are not reported.
                            if (sp.startsWith(OrchestratorUtils.makeFullTempLocation(setting.getExecutionInfo().getContextPath(), setting.getExecutionInfo().getExecutionId()))) {
                                tracker.notifyTempPath(sp.asString());
                            }
                        } else if (source == null && dest != null && !fs.exists(dest.getPath())) {
                            if (log.isEnabledFor(Level.DEBUG)) {
                                log.debug("We have an empty source. Produce 0 byte file");
                            }
                            // An empty stream yields a 0-byte file, so the requested location
                            // exists even when the run produced no data.
                            fs.createFile(new ByteArrayInputStream(new byte[]{}), dest.getPath(), false);
                        }
                    }

                    // Returns one entry per actual location, in order: the matching
                    // ContainerData's LocInfo when a directory container was moved, otherwise the
                    // original entry unchanged.
                    private List<LocInfo> moveContainers(Collection<LocInfo> actual, Collection<ContainerData> containerOuts) {
                        if (log.isEnabledFor(Level.DEBUG)) {
                            log.debug("Move containers:");
                        }
                        // We iterate the actual output containers to find out
                        // whether some/any has the name we are looking for in the
                        // container list from the ASL. If one of the actual output
                        // containers is a directory container we
                        // will then move the content to the right location.
                        List<LocInfo> newLocInfo = new ArrayList<LocInfo>();
                        for (LocInfo locInfo : actual) {
                            boolean isFound = false;
                            if (log.isEnabledFor(Level.DEBUG)) {
                                log.debug("Move container:" + locInfo.toString());
                            }
                            if (locInfo instanceof DirContainerFileLocInfo) {
                                DirContainerFileLocInfo dirCon=(DirContainerFileLocInfo)locInfo;
                                ObjectStore objectStore=null;
                                try {
                                    // Only an existing directory is opened as an object store; a
                                    // missing path or a plain file keeps its original entry.
                                    if (fs.exists(dirCon.getPath()) && fs.getMetaData(dirCon.getPath()).isDir()) {
                                        objectStore = ServiceRegistrar.get().getService(ObjectStoreProvider.class).getObjectStore(setting.getExecutionInfo().getUser());
                                        objectStore.openStore(dirCon.getPath());
                                        // The store's name attribute links the produced directory
                                        // to a container named in the ASL; a null name matches
                                        // nothing, since equals(null) is false.
                                        String name = objectStore.getAttributes().get("name");
                                        if (log.isEnabledFor(Level.DEBUG)) {
                                            log.debug(" with the name: "+name);
                                        }
                                        for (ContainerData cd : containerOuts) {
                                            // Make sure the name of the container as given in the ASL is being matched
                                            if (cd.getName().equals(name)) {
                                                fs.createFolder(cd.locationAsPath(), true);
                                                if (log.isEnabledFor(Level.DEBUG)) {
                                                    log.debug(" on: "+cd.locationAsPath());
                                                }
                                                fs.move(dirCon.getPath(), cd.locationAsPath(), true);
                                                newLocInfo.add(cd.getLocInfo());
                                                isFound = true;
                                                // Only the first container with that name receives
                                                // the move.
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Ignore
                                }
                                finally{
                                    // The store is closed whether matching succeeded or not; an
                                    // exception thrown before isFound is set leaves it false, so
                                    // the original entry is reported instead.
                                    if(objectStore!=null){
                                        try {
                                            objectStore.closeStore();
                                        } catch (ObjectStoreException e) {
                                            //ignore
                                        }
                                    }
                                }

                            }
                            if (!isFound) {
                                newLocInfo.add(locInfo);
                            }
                        }
                        return newLocInfo;
                    }
                })).
                setCallback(new Function1Unit<DirectorRunner.Iteration>() {
                    @Override
                    public void apply(DirectorRunner.Iteration iteration) {
                        // Each call starts one child execution for the iteration DirectorRunner
                        // supplies.
                        runIteration(iteration);
                    }
                }).
                build();

        DirectorRunner.run(rd);
    }

    /**
     * Later matches overwrite earlier ones, so with two plain file locations only the last becomes
     * data and the first is dropped, not added to rest. A DataModelFileLocInfo is tested first,
     * and a ContainerFileLocInfo never becomes data; it goes to rest with every other kind.
     */
    private Tuple3<FileLocInfo, DataModelFileLocInfo, Collection<LocInfo>> extraWriteLocations(Iterable<LocInfo> locs) {
        FileLocInfo data = null;
        DataModelFileLocInfo dataModel = null;
        List<LocInfo> rest = new ArrayList<LocInfo>();
        for (LocInfo loc : locs) {
            if (loc instanceof DataModelFileLocInfo) {
                dataModel = (DataModelFileLocInfo) loc;
            } else if (loc instanceof FileLocInfo && !(loc instanceof ContainerFileLocInfo)) {
                data = (FileLocInfo) loc;
            } else {
                rest.add(loc);
            }
        }

        return new Tuple3<FileLocInfo, DataModelFileLocInfo, Collection<LocInfo>>(data, dataModel, rest);
    }

    private void runIteration(DirectorRunner.Iteration iteration) {
        // After cancel, the iteration returns without starting a child and without notifying
        // iteration.monitor().
        if (!canceled) {
            ExecutionInfo executionInfo = setting.getExecutionInfo();
            DirectorCode dc = iteration.directorCode();
            // The child inherits context path, locale, seed and ASL runtime from this shell,
            // records this execution as its parent, and is neither async nor history eligible.
            StartCodeExecution command = new StartCodeExecution.Builder().
                    setExecutionData(dc).
                    setContextPath(executionInfo.getContextPath()).
                    setLocale(executionInfo.getLocale()).
                    setContextSeed(setting.getContextSeed()).
                    setAsync(false).
                    setHistoryEligible(false).
                    setParentExecutionId(executionInfo.getExecutionId()).
                    setPreferredExecutionShell(shellFromPlan(dc)).
                    setAslRuntime(setting.getAslRuntime()).
                    build();
            AnalyticEngine ae = ServiceRegistrar.get().getService(AnalyticEngine.class);
            // The iteration's own monitor receives the child's outcome.
            ae.execute(executionInfo.getUser(), command, iteration.monitor());
        }
    }


    /**
     * Selects the execution shell for the execution plan of the given code.
     */
    private ExecutionShell shellFromPlan(DirectorCode dc) {
        // A named plan is looked up by name first; a name the registrar does not know falls
        // through to the type checks, which run in the order written, so a plan matching several
        // types gets the first listed.
        ExecutionPlan ep = dc.getExecutionPlan();
        ExecutionShellRegistrar envReg = ServiceRegistrar.get().getService(ExecutionShellRegistrar.class);
        ExecutionShell shell = null;
        if (ep instanceof NamedExecutionPlan) {
            shell = envReg.byName(((NamedExecutionPlan) ep).getName());
        }
        if (shell == null) {
            if (ep instanceof JoinExecutionPlan) {
                shell = envReg.byName("JoinJob");
            } else if (ep instanceof UnionExecutionPlan) {
                shell = envReg.byName("UnionJob");
            } else if (ep instanceof SortExecutionPlan) {
                shell = envReg.byName("SortJob");
            } else if (ep instanceof DataParallelPlan) {
                shell = envReg.byName("DataParallelJob");
            } else if (ep instanceof TaskParallelPlan) {
                shell = envReg.byName("TaskParallelJob");
            } else if (ep instanceof MetaExecutionPlan) {
                shell = envReg.byName("DirectorRunnerShell");
            } else if (ep instanceof NonEquiJoinPlan) {
                shell = envReg.byName("NonEquiJoinJob");
            } else if (ep == null) {
                // A code with no plan runs in a LocalEmptyDirectorShell built for it rather than a
                // registered shell.
                shell = new LocalEmptyDirectorShell(dc);
            }
        }

        // Reached when the registrar lacks the chosen name or the plan is of an unlisted type; the
        // LocException is thrown out of runIteration to the caller of the callback.
        if (shell == null) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("Cannot find an execution shell for " + ep + ". Most likely some modules could not be loaded.");
            }
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED);
        }
        return shell;
    }
}
