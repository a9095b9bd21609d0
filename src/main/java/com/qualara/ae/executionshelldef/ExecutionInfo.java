package com.qualara.ae.executionshelldef;

import com.qualara.ae.security.User;
import com.qualara.utilities.path.Path;

import java.io.Serializable;
import java.util.Locale;

/**
 * Who runs an execution, where and what it is. Subclasses fill the fields, usually in an instance
 * initializer.
 */
public class ExecutionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String executionId;
    protected User user;
    protected Path contextPath;
    protected String description;
    protected Locale locale;
    protected String projectName;

    public String getExecutionId() {
        return executionId;
    }

    public User getUser() {
        return user;
    }

    public Path getContextPath() {
        return contextPath;
    }

    public String getDescription() {
        return description;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getProjectName() {
        return projectName;
    }

    /** A copy of this information for another user. */
    public ExecutionInfo withUser(User newUser) {
        ExecutionInfo copy = new ExecutionInfo();
        copy.executionId = executionId;
        copy.user = newUser;
        copy.contextPath = contextPath;
        copy.description = description;
        copy.locale = locale;
        copy.projectName = projectName;
        return copy;
    }
}
