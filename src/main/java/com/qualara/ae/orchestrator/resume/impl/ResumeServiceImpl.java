/*
 * Persists and restores resume state for executions as per-execution files under the user's root
 * path. When the "enable.resume" setting is off, callers get a store whose saves and release do
 * nothing and whose loads throw UnsupportedOperationException. Otherwise the store writes
 * orchestration, execution-shell and ASL state to separate files told apart by suffix, and reads
 * them back into caller-supplied objects; release deletes the whole execution folder. Store
 * failures are only logged, and load failures are logged and reported as a false result, which
 * only the ASL load turns into an exception.
 */
package com.qualara.ae.orchestrator.resume.impl;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.orchestrator.resume.ResumeService;
import com.qualara.ae.orchestrator.resume.ResumeStore;
import com.qualara.ae.security.User;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.control.ResumeReadable;
import com.qualara.utilities.control.ResumeWritable;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ResumeServiceImpl implements ResumeService
{
    protected static final Logger log = Logger.getLogger(ResumeServiceImpl.class);

    /**
     * Used when resume is disabled, so stores succeed silently and any attempt to load state fails
     * at once.
     */
    private class EmptyResumeStore implements ResumeStore {

        public void storeOrchestrationState(ExecutionInfo executionInfo, ResumeWritable state) {
            return;
        }

        public void loadOrchestrationState(ExecutionInfo executionInfo, ResumeReadable state) {
            throw new UnsupportedOperationException("Resume is not supported now.");
        }

        public void storeExecutionShellState(String name, ExecutionInfo executionInfo, ResumeWritable state) {
            return;
        }

        public void loadExecutionShellState(String name, ExecutionInfo executionInfo, ResumeReadable state) {
            throw new UnsupportedOperationException("Resume is not supported now.");
        }

        public void storeAslState(ExecutionInfo executionInfo, ResumeWritable state) {
            return;
        }

        public void loadAslState(ExecutionInfo executionInfo, ResumeReadable state) {
            throw new UnsupportedOperationException("Resume is not supported now.");
        }

        public void release(ExecutionInfo executionInfo) {
            return;
        }
    }

    /**
     * Reads the file named by the suffix into the given state object in place; returns false when
     * the file is absent or reading throws, and true otherwise.
     */
    private boolean loadResumable(ExecutionInfo executionInfo, String suffix, final ResumeReadable state) {
        FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);

        User user = executionInfo.getUser();
        // The layout is <root>/<consumer name>/.resume/<user name>/<execution id> with the suffix
        // concatenated on; storeResumable and release build the same base, so all three must
        // change together.
        Path path = user.getRootPath()
            .appendPart(user.getConsumer().getName())
            .appendPart(".resume")
            .appendPart(user.getName())
            .appendPart(executionInfo.getExecutionId())
            .concat(new Path(suffix));

        if(fs.exists(path)) {
            try {
                IOUtils.safe(
                    new DataInputStream(new BufferedInputStream(fs.readFile(path))),
                    new Function1<DataInputStream, ResumeReadable>() {
                        public ResumeReadable apply(DataInputStream in) {
                            // The state's reader consumes the stream; this method does not use the
                            // returned object.
                            state.getResumeReader().read(in);
                            return state;
                        }
                    }
                );
                if(log.isEnabledFor(Level.DEBUG))
                    log.debug("Successfully read resume state from " + path);
            } catch(Exception e){
                if(log.isEnabledFor(Level.WARN))
                    log.warn("Cannot load resume state from " + path.asString() + " Reason: "+e);
                return false;
            }
        } else {
            if(log.isEnabledFor(Level.WARN))
                log.warn("Resume state not found at: " + path.asString());
            return false;
        }

        return true;
    }

    /**
     * Writes the state using the same path scheme as loadResumable, so a later load with the same
     * execution and suffix finds this file.
     */
    private void storeResumable(ExecutionInfo executionInfo, String suffix, final ResumeWritable state) {
        FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);

        User user = executionInfo.getUser();
        Path path = user.getRootPath()
            .appendPart(user.getConsumer().getName())
            .appendPart(".resume")
            .appendPart(user.getName())
            .appendPart(executionInfo.getExecutionId())
            .concat(new Path(suffix));

        // Any exception from opening or writing is caught below and logged at WARN, so callers
        // never learn that a store failed.
        try {
            IOUtils.safe(
                new DataOutputStream(fs.createFile(path, true)),
                new Function1<DataOutputStream, Void>(){
                    public Void apply(DataOutputStream out) {
                        state.getResumeWriter().write(out);
                        return null;
                    }
                }
            );
            if(log.isEnabledFor(Level.DEBUG))
                log.debug("Wrote resume state in " + path);
        } catch(Exception e){
            if(log.isEnabledFor(Level.WARN))
                log.warn("Cannot write resume state to " + path +" Reason: " , e);
        }
    }

    public ResumeStore getResumeStore(){
        // The setting is read on every call and defaults to false, so resume is off unless
        // configured; each call returns a new store.
        if (!Config.getBoolean("enable.resume",false)) {
            return new EmptyResumeStore();
        }

        return new ResumeStore(){

            public void storeOrchestrationState (ExecutionInfo executionInfo, ResumeWritable state)
            {
                storeResumable(executionInfo, ".epe", state);
            }

            // The load result is ignored here, so a missing or unreadable orchestration file
            // leaves the state object as it was and raises no error.
            public void loadOrchestrationState(ExecutionInfo executionInfo, ResumeReadable state)
            {
                loadResumable(executionInfo, ".epe", state);
            }

            // Deletes the execution-id folder that store and load use, and only if it exists.
            public void release(ExecutionInfo executionInfo) {
                User user = executionInfo.getUser();
                Path path = user.getRootPath()
                    .appendPart(user.getConsumer().getName())
                    .appendPart(".resume")
                    .appendPart(user.getName())
                    .appendPart(executionInfo.getExecutionId());
                FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
                if(fs.exists(path)) {
                    fs.delete(path);
                }
            }

            public void storeExecutionShellState(String name, ExecutionInfo executionInfo, ResumeWritable state) {
                // The shell name prefixes the suffix, so shells with different names keep separate
                // files while the same name reuses one file.
                storeResumable(executionInfo, name + ".shell", state);
            }

            public void loadExecutionShellState(String name, ExecutionInfo executionInfo, ResumeReadable state)
            {
                loadResumable(executionInfo, name + ".shell", state);
            }

            public void storeAslState(ExecutionInfo executionInfo, ResumeWritable resumable) {
                storeResumable(executionInfo, ".asl", resumable);
            }

            public void loadAslState(ExecutionInfo executionInfo, ResumeReadable resumable) {
                // Unlike the other loads, a false result here becomes a LocException with
                // CANNOT_READ_RESUME_STATE.
                if(!loadResumable(executionInfo, ".asl", resumable)) {
                    throw new LocException(ApplicationCode.CANNOT_READ_RESUME_STATE);
                }
            }
        };
    }
}
