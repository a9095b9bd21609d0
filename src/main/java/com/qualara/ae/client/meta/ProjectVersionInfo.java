package com.qualara.ae.client.meta;

import java.util.Properties;

/**
 * One version of a project, as its version properties describe it.
 */
public class ProjectVersionInfo {

	/** The property the project versioning writes when a version is committed. */
	private static final String COMMIT_TIME = "version.commit.time";

	private Properties versionProperties = new Properties();

	public void setVersionProperties(Properties props) {
		this.versionProperties = props != null ? props : new Properties();
	}

	/** A committed version may be deleted; a lock (work not committed yet) may not. */
	public boolean isEligibleForDelete() {
		return versionProperties.getProperty(COMMIT_TIME) != null;
	}
}
