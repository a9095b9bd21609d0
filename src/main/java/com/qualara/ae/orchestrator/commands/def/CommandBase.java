package com.qualara.ae.orchestrator.commands.def;

import com.qualara.utilities.path.Path;

import java.util.Locale;

/**
 * Shared state for engine commands. Subclasses set the protected fields directly, and the getters
 * only read them.
 */
public abstract class CommandBase implements EngineCommand
{
    
    protected Locale locale;
    protected String description;
    protected String parentExecutionId;
    protected boolean historyEligible;
    /**
     * By default a command is asynchronous, unprivileged and without core dump, unless a subclass
     * or the copy constructor changes that.
     */
    protected boolean async = true;
    protected boolean privileged = false;
    protected Path contextPath;
    protected boolean coreDump = false;
    protected String projectName;
    protected boolean preventCoreFailureLogging;
    protected boolean isLineInfo = false;

    protected CommandBase()
    {
    }
    
    /**
     * Copies field values from c, and a null c keeps the defaults. Object fields such as locale
     * and contextPath are shared by reference. isLineInfo is not copied, so it stays false.
     */
    protected CommandBase(CommandBase c)
    {
        if (c != null)
        {
            this.locale = c.locale;
            this.description = c.description;
            this.parentExecutionId = c.parentExecutionId;
            this.historyEligible = c.historyEligible;
            this.async = c.async;
            this.privileged = c.privileged;
            this.contextPath = c.contextPath;
            this.projectName = c.projectName;
            this.coreDump = c.coreDump;
            this.preventCoreFailureLogging = c.preventCoreFailureLogging;
        }
    }

    /**
     * Is the command going to be executed asynchronously (in background),
     * synchronously (in calling thread) or real-time (within engine)
     * 
     * @return True if command is expected to be detached from its parent.
     */
    @Override
    public boolean isAsynchronous()
    {
        return async;
    }

    /**
     * Does this command run under privileged account.
     * 
     * @return True if the command should execute with elevated permissions.
     */
    public boolean isPrivileged()
    {
        return privileged;
    }
    
    /**
     * Does this command run in real-time and need to process input data in real time.
     * 
     * @return True if the command should expect real time data, False otherwise.
     */
    public boolean isRealtimeExecution()
    {
        // Always false at this level. A subclass has to override this to report real-time
        // execution.
        return false;
    }

    /**
     * Is this command an entry in the history?
     * 
     * @return True if the execution yields data that should be preserved.
     */
    public boolean isHistoryEligible()
    {
        return historyEligible;
    }

    /**
     * A description of the command.
     * 
     * @return A string describing this command.
     */
    public String getDescription()
    {
        return description;
    }
    
    /**
     * The parent execution identifier.
     * 
     * @return The ID of the parent execution, or null if an orphan or independent execution.
     */
    public String getParentExecutionId()
    {
        return parentExecutionId;
    }

    @Override
    public Locale getLocale()
    {
        return locale;
    }

    /**
     * The contextual project path.
     * 
     * @return The context path.
     */
    public Path getContextPath()
    {
        return contextPath;
    }
    
    /**
     * 
     * The name of the project.
     * 
     * @return The project name.
     */
    public String getProjectName() 
    {
        return projectName;
    }
    
    @Override
    public boolean coreDump()
    {
        return coreDump;
    }

    public boolean preventCoreFailureLogging()
    {
        return preventCoreFailureLogging;
    }

    public boolean isIncludeLineInfo()
    {
        return isLineInfo;
    }
}
