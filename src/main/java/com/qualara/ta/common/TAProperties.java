package com.qualara.ta.common;

import com.qualara.utilities.config.Config;

/**
 * Text-analytics settings: the folder holding the TA repositories (setting ta.repository.path,
 * default the folder "ta" under root.folder.path), read when the class is first used.
 */
public class TAProperties {

	public static String LOCAL_FINAL_REPOSITORY_PATH = Config.getString("ta.repository.path",
			Config.getString("root.folder.path", "analytic-root") + "/ta");
}
