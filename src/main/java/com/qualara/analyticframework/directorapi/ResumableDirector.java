package com.qualara.analyticframework.directorapi;

import com.qualara.utilities.control.ResumeReadable;
import com.qualara.utilities.control.ResumeWritable;

/**
 * A director whose state is saved after each iteration and restored when a stopped execution
 * resumes.
 */
public interface ResumableDirector extends ExecutionDirector, ResumeReadable, ResumeWritable {
}
