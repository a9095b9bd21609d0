package com.qualara.ae.mapreduce.common;

/**
 * What one task of a job definition hands on (see {@link JobDef#execute}); nothing in the sources
 * reads a member of it.
 */
public class TaskOutput {
}
