package com.qualara.mapreduce.job;

import java.util.Collection;

/** The folders and files a job ships to its tasks. */
public interface JobResources {

	Collection<String> getPathFolders();

	Collection<String> getAppFolders();

	Collection<String> getClassPathFiles();

	Collection<String> getSharedFiles();
}
