/*
 * Turns ASL source into executable Code and then hands it to a stream engine runner, which runs
 * under the user scope of the root execution. prepare takes its program from one of three sources:
 * ASL text, precompiled Code, or, when both are null, state reloaded from the resume store. run
 * calls prepare, copies the prepared fields into a StreamEngineRunner, and keeps that runner as
 * the cancel handle. The canceled flag is checked both before and after the runner is created.
 * read and write persist only the project name and the ASL text, which prepare compiles again on
 * resume.
 */
package com.qualara.ae.orchestrator.commands;

import com.qualara.ae.asl.compiler.AslCompiler;
import com.qualara.ae.asl.compiler.AslHooks;
import com.qualara.ae.asl.compiler.AslParams;
import com.qualara.ae.asl.compiler.AslRuntime;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.exception.CompilerException;
import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.executionshelldef.PostExecutionActions;
import com.qualara.ae.orchestrator.commands.def.CommandBase;
import com.qualara.ae.orchestrator.commands.def.ExecutionAwareCommand;
import com.qualara.ae.orchestrator.commands.def.ProgramHolder;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.impl.StreamEngineRunner;
import com.qualara.ae.orchestrator.engine.realtime.RealtimeRecordIterator;
import com.qualara.ae.orchestrator.resume.ResumeService;
import com.qualara.ae.security.User;
import com.qualara.ae.security.UserScope;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelLocInfo;
import com.qualara.analyticframework.api.listeners.RecordListener;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.utilities.control.Cancelable;
import com.qualara.utilities.control.ResumeReadable;
import com.qualara.utilities.control.ResumeWritable;
import com.qualara.utilities.format.FormatReader;
import com.qualara.utilities.format.FormatWriter;
import com.qualara.utilities.io.RuntimeIOException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.thread.ThreadScope;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Compiles an ASL program, prepares it for execution, then executes it.
 *
 */
public class StartAslExecution extends CommandBase implements ProgramHolder, Cancelable, ExecutionAwareCommand,
        ResumeWritable, ResumeReadable, FormatWriter<DataOutput>, FormatReader<DataInput>
{

    protected static final Logger log = Logger.getLogger(StartAslExecution.class);

    /**
     * ASL source text. When both this and code are null, prepare fills it from stored resume
     * state.
     */
    protected String asl;
    /**
     * Input record channel. It makes the execution realtime when its iterator is a
     * RealtimeRecordIterator, and cancel also cancels that iterator when it is Cancelable.
     */
    protected RecordChannelLocInfo applicationData;
    protected RecordListener recordListener;
    protected ExecutionInfo executionInfo;

    /**
     * Optional transformers applied to the ASL input and output paths before they are resolved against the project.
     */
    AslHooks aslHooks;

    /**
     * Set by a successful compile in prepare, or through the builder, and passed on to the runner.
     */
    private AslRuntime aslRuntime;

    /**
     * Compiled program. When it is already set, prepare skips compiling, realtime validation and
     * storing resume state.
     */
    private Code code;

    /**
     * Written by cancel and read inside run, which may be on different threads.
     */
    private volatile boolean canceled = false;

    /**
     * Stays null until run creates the runner, so a cancel before that point only sets the flag.
     */
    private volatile Cancelable cancelHandle;

    /**
     * Set by prepare when the program came from the resume store. It stops the state from being
     * stored again and makes run reload orchestration state.
     */
    private boolean isResume = false;
    /**
     * The same instance is passed to the compiler by type and to the runner.
     */
    private PostExecutionActions postActions = new PostExecutionActions();
    private InputDataComponent readCode = null;

    protected StartAslExecution()
    {
    }

    /**
     * Copies another execution's configuration by sharing its field objects. isResume and
     * postActions are not copied, so the copy starts with isResume false and a fresh
     * PostExecutionActions.
     */
    protected StartAslExecution(StartAslExecution other)
    {
        super(other);
        if (other != null)
        {
            this.asl = other.asl;
            this.aslHooks = other.aslHooks;
            this.applicationData = other.applicationData;
            this.recordListener = other.recordListener;
            this.aslRuntime = other.aslRuntime;
            this.code = other.code;
            this.canceled = other.canceled;
            this.cancelHandle = other.cancelHandle;
            this.executionInfo = other.executionInfo;
            this.projectName = other.projectName;
            this.isLineInfo = other.isLineInfo;
            this.readCode = other.readCode;
        }

    }

    /**
     * Sets only the source, context and locale. executionInfo must be set before prepare, which
     * reads its user unconditionally.
     */
    protected StartAslExecution(String asl, Path contextPath, Locale locale)
    {
        this.asl = asl;
        this.contextPath = contextPath;
        this.locale = locale;
    }

    /**
     * Matches only the exact lowercase schemes project and ds. A null scheme gives false.
     */
    final boolean isProjectOrDS(Path path){
        String scheme = path.getScheme();
        return scheme != null && ( scheme.equals("project") || scheme.equals("ds"));
    }

    /**
     * The returned hooks read aslHooks from this execution each time a path is mapped, so the
     * compiler always gets the project-resolving transformers.
     */
    private AslHooks makeHooks(AslHooks hooks)
    {
        return new ExecutionAslHooks(this);
    }

    /**
     * Picks the program source, rebinds the user to the root execution id, and compiles when no
     * Code is present. Precondition: executionInfo is non-null.
     */
    @SuppressWarnings("unused")
    public void prepare()
    {
        if (asl != null)
        {
            if (log.isEnabledFor(Level.DEBUG))
            {
                log.debug("Execution " + executionInfo.getExecutionId() + " Running ASL:\n" + asl);
            }
        } else if (code != null)
        {
            if (log.isEnabledFor(Level.DEBUG))
            {
                log.debug("Execution " + executionInfo.getExecutionId() + " Running Code :\n" + code);
            }
        } else
        {
            // Neither ASL nor Code was given. The resume store is handed this execution as its
            // reader, whose read method restores projectName and asl.
            ResumeService resume = ServiceRegistrar.get().getService(ResumeService.class);
            resume.getResumeStore().loadAslState(executionInfo, this);
            isResume = true;
            if (log.isEnabledFor(Level.DEBUG))
            {
                log.debug("Execution " + executionInfo.getExecutionId() + " Resuming ASL:\n" + asl);
            }

        }

        // The root execution id found here replaces the id on both the user and executionInfo, so
        // compiling and the later run both carry it.
        String executionId = getParentExecutionId(executionInfo.getUser(), executionInfo.getExecutionId());

        final User user = executionInfo.getUser().withExecutionId(executionId);
        executionInfo = executionInfo.withUser(user);

        // Compilation runs with the rebound user installed as the current user scope.
        UserScope.get().doWith(user.withExecutionId(executionId), new ThreadScope.Scope<Void>()
        {
            @Override
            public Void apply()
            {
                FunctionHolder holder = ServiceRegistrar.get().getService(FunctionHolder.class);
                AslCompiler compiler = new AslCompiler(holder);
                if (code == null)
                {
                    try
                    {
                        AslParams aslParams = new AslParams();
                        // project.name is only set together with a context path. Without a context
                        // path the compiler gets no project name, even when projectName is set.
                        if (contextPath != null)
                        {
                            aslParams.set("context", contextPath.asUri());
                            aslParams.set("project.name", projectName);
                        }
                        aslParams.set("execution.id", executionInfo.getExecutionId());
                        // Objects are registered by type. applicationData and readCode may still
                        // be null here, because the builder leaves them optional.
                        aslParams.setRefAs(user, User.class);
                        aslParams.setRefAs(makeHooks(aslHooks), AslHooks.class);
                        aslParams.setRefAs(postActions, PostExecutionActions.class);
                        aslParams.setRefAs(applicationData, RecordChannelLocInfo.class);
                        aslParams.setRefAs(readCode, InputDataComponent.class);

                        // Tells the compiled program that this run resumes a stored one.
                        if (isResume)
                        {
                            aslParams.set("resume", "true");
                        }
                        // Read by the writes (dataWrite) of a program fed in real time.
                        if (isRealtimeExecution())
                        {
                            aslParams.set("realtime", "true");
                        }
                        if(log.isEnabledFor(Level.DEBUG))
                        {
                            log.debug("Start compiling");
                        }
                        AslRuntime runtime = compiler.compile(asl, aslParams);
                        // runProgram yields the Code that is later handed to the runner. If
                        // compile throws, code stays null.
                        code = runtime.runProgram();
                        if(log.isEnabledFor(Level.DEBUG))
                        {
                            log.debug("Done compiling");
                        }

                        if (isRealtimeExecution())
                        {
                            validateExecutionCodeForRealtime(code);
                        }

                        // aslRuntime is assigned only once compilation has fully succeeded.
                        aslRuntime = runtime;
                        // The resume service is optional at this point. State is stored for a
                        // fresh run but never for a run that was itself reloaded from the store.
                        ResumeService resume = ServiceRegistrar.get().getServiceOrNull(ResumeService.class);
                        if (resume != null && !isResume)
                        {
                            resume.getResumeStore().storeAslState(executionInfo, StartAslExecution.this);
                        }
                    }
                    catch (CompilerException e)
                    {
                        // Compiler errors are logged at INFO with their English message and
                        // explanation, then rethrown unchanged to whoever called prepare or run.
                        if (log.isEnabledFor(Level.INFO))
                        {
                            log.info("ASL compiler error\n" + e.getLocalizedMessage(Locale.ENGLISH) + "\n" + e.explain());
                        }
                        throw e;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Looks only at the top-level members of the compiled code. Any director or input-data
     * component gives false, logged at INFO. An empty member list gives true.
     */
    private boolean validateExecutionCodeForRealtime(Code compiledCode)
    {
        List<Code> codes = compiledCode.getMembers();
        for (Code code : codes)
        {
            if (code instanceof DirectorCode || code instanceof InputDataComponent)
            {
                if (log.isEnabledFor(Level.INFO))
                {
                    log.info("Invalid ASL for realtime executions. Realtime Executions doesn't support read, write and directors. \n.");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * True only when application data exists and its channel's record iterator is a
     * RealtimeRecordIterator.
     */
    @Override
    public boolean isRealtimeExecution()
    {
        if (applicationData != null && applicationData instanceof RecordChannelLocInfo &&
                ((RecordChannelLocInfo) applicationData).getRecordChannel().getRecordIterator() instanceof RealtimeRecordIterator)
        {
            return true;
        }
        return false;
    }

    /**
     * prepare runs first, so compile errors surface here before any runner exists.
     */
    public void run(final ExecutionTracker tracker)
    {
        prepare();
        final String executionId;
        // A null root id becomes the empty string for the user scope; for example, no root gives
        // withExecutionId(""). Each call to getParentExecutionId queries the engine again.
        if(getParentExecutionId(executionInfo.getUser(), executionInfo.getExecutionId()) != null)
        {
            executionId=getParentExecutionId(executionInfo.getUser(), executionInfo.getExecutionId());
        }else{
            executionId="";
        }
        UserScope.get().doWith(executionInfo.getUser().withExecutionId(executionId),
                new ThreadScope.Scope<Void>()
        {
            public Void apply()
            {
                // A cancel that arrived earlier skips execution entirely.
                if(!canceled)
                {
                    // The anonymous subclass's instance initializer copies the prepared state into
                    // the runner's fields.
                    StreamEngineRunner runner = new StreamEngineRunner()
                    {
                        {
                            this.asl = StartAslExecution.this.asl;
                            this.executionInfo = StartAslExecution.this.executionInfo;
                            this.locale = StartAslExecution.this.locale;
                            this.recordListener = StartAslExecution.this.recordListener;
                            this.aslRuntime = StartAslExecution.this.aslRuntime;
                            this.code = StartAslExecution.this.code;
                            this.applicationData = StartAslExecution.this.applicationData;
                            this.isResume = StartAslExecution.this.isResume;
                            this.postActions = StartAslExecution.this.postActions;
                        }
                    };
                    // The runner is published before the second check, so any later cancel reaches
                    // it. A cancel that landed between the two checks returns without running.
                    cancelHandle = runner;
                    if (canceled)
                    {
                        return null;
                    }
                    // On resume, the runner's orchestration state is loaded from the store before
                    // it starts.
                    if (isResume)
                    {
                        ResumeService resume = ServiceRegistrar.get().getService(ResumeService.class);
                        resume.getResumeStore().loadOrchestrationState(executionInfo, runner);
                    }
                    runner.run(tracker);
                }
                return null;
            }
        });
    }

    public String getProgram()
    {
        return this.asl;
    }

    /**
     * Sets the flag first, then cancels the input iterator if it is Cancelable, and the runner if
     * run has created one.
     */
    public void cancel()
    {
        this.canceled = true;
        if(this.applicationData != null)
        {
            RecordIterator it = this.applicationData.getRecordChannel().getRecordIterator();
            if(it instanceof Cancelable)
            {
                ((Cancelable) it).cancel();
            }
        }
        if (this.cancelHandle != null)
        {
            this.cancelHandle.cancel();
        }
    }

    @Override
    public void setExecutionInfo(ExecutionInfo executionInfo) {
        this.executionInfo = executionInfo;
    }

    @Override
    public ExecutionInfo getExecutionInfo() {
        return this.executionInfo;
    }

    /**
     * Fills a scratch execution directly. build returns a copy made through the copy constructor,
     * and that copy shares the scratch execution's field objects.
     */
    public static class Builder
    {
        protected StartAslExecution execution;

        public Builder()
        {
            this.execution = new StartAslExecution();
        }

        public Builder setAsl(String asl)
        {
            this.execution.asl = asl;
            return this;
        }

        public Builder setAslHooks(AslHooks aslHooks)
        {
            this.execution.aslHooks = aslHooks;
            return this;
        }

        public Builder setCode(Code code)
        {
            this.execution.code = code;
            return this;
        }

        public Builder setContextPath(Path contextPath)
        {
            this.execution.contextPath = contextPath;
            return this;
        }

        public Builder setLocale(Locale locale)
        {
            this.execution.locale = locale;
            return this;
        }

        public Builder setDescription(String description)
        {
            this.execution.description = description;
            return this;
        }

        public Builder setParentExecutionId(String parentExecutionId)
        {
            this.execution.parentExecutionId = parentExecutionId;
            return this;
        }

        /**
         * Whether or not to store this execution in history.
         */
        public Builder setHistoryEligible(boolean historyEligible)
        {
            this.execution.historyEligible = historyEligible;
            return this;
        }

        /**
         * Whether the execution should run asynchronously.
         */
        public Builder setAsync(boolean async)
        {
            this.execution.async = async;
            return this;
        }

        public Builder asPrivileged()
        {
            this.execution.privileged = true;
            return this;
        }

        public Builder setAslRuntime(AslRuntime aslRuntime)
        {
            this.execution.aslRuntime = aslRuntime;
            return this;
        }


        public Builder setRecordListener(RecordListener recordListener)
        {
            this.execution.recordListener = recordListener;
            return this;
        }

        public Builder setCoreDump(boolean coreDump)
        {
            this.execution.coreDump = coreDump;
            return this;
        }

        public StartAslExecution build()
        {
            return new StartAslExecution(this.execution);
        }

        public Builder setProjectName(String projectName)
        {
            this.execution.projectName = projectName;
            return this;
        }

        /**
         * A null id leaves executionInfo untouched. Otherwise it is replaced by a new
         * ExecutionInfo whose executionId is execId. With neither ASL nor Code set, prepare then
         * hands this ExecutionInfo to the resume store.
         */
        public Builder setResumeExecutionId(final String execId)
        {
            if(execId!=null) {
                this.execution.executionInfo = new ExecutionInfo()
                {
                    {
                        this.executionId = execId;
                    }
                };
            }
            return this;
        }

        public Builder setApplicationData(RecordChannelLocInfo applicationData)
        {
            this.execution.applicationData = applicationData;
            return this;
        }

        public Builder setIncludeLineInfo(boolean includeLineInfo)
        {
            this.execution.isLineInfo = includeLineInfo;
            return this;
        }

        @SuppressWarnings("hiding")
        public Builder setReadCode(InputDataComponent idc)
        {
            this.execution.readCode = idc;
            return this;
        }
    }

    /**
     * Reads the layout that write produces: a boolean project flag, the project name in modified
     * UTF-8 when the flag is set, then the ASL as an int byte length followed by that many UTF-8
     * bytes. Any failure, such as a negative length or early end of input, becomes a
     * RuntimeIOException.
     */
    @Override
    public void read(DataInput in)
    {
        try
        {
            String projName = null;
            boolean hasProject = in.readBoolean();
            if (hasProject)
            {
                projName = in.readUTF();
            }
            int aslLength = in.readInt();
            byte[] bytes = new byte[aslLength];
            in.readFully(bytes);
            // executionInfo must already be set, since the debug message reads its id.
            if (log.isEnabledFor(Level.DEBUG))
            {
                log.debug("Execution ID " + executionInfo.getExecutionId() + " Read resume state: Project "
                        + projName + " : " + new String(bytes, "UTF-8"));
            }
            // The fields are assigned only after every read succeeds, so a failed read leaves them
            // as they were.
            this.projectName = projName;
            this.asl = new String(bytes, "UTF-8");
        }
        catch (Exception e)
        {
            throw new RuntimeIOException(e);
        }

    }

    /**
     * For example, project "p" with ASL "ab" writes 1 flag byte, 3 bytes of writeUTF, a 4-byte
     * length and 2 bytes: 10 bytes in all. A null asl makes getBytes throw, and the exception is
     * wrapped.
     */
    @Override
    public void write(DataOutput out)
    {
        try
        {
            boolean hasProject = (projectName != null);
            out.writeBoolean(hasProject);
            if (hasProject)
            {
                // writeUTF limits the name to 65535 encoded bytes; a longer name fails and is
                // wrapped.
                out.writeUTF(projectName);
            }
            byte[] bytes = asl.getBytes("UTF-8");
            out.writeInt(bytes.length);
            out.write(bytes);
            if (log.isEnabledFor(Level.DEBUG))
            {
                log.debug("Execution ID " + executionInfo.getExecutionId() + " stored asl resume state successfuly.");
            }
        }
        catch (Exception e)
        {
            throw new RuntimeIOException(e);
        }
    }

    /**
     * The execution itself serves as both its resume reader and its resume writer.
     */
    @Override
    public FormatReader<DataInput> getResumeReader()
    {
        return this;
    }

    @Override
    public FormatWriter<DataOutput> getResumeWriter()
    {
        return this;
    }

    /**
     * Asks the registered AnalyticEngine for the root execution of executionId. run treats a null
     * result as having no root.
     */
    public String getParentExecutionId(com.qualara.ae.security.User user, String executionId)
    {
        AnalyticEngine engine = ServiceRegistrar.get().getService(AnalyticEngine.class);
        String rootExecutionId = engine.getRootExecution(user, executionId);
        return rootExecutionId;

    }
}
