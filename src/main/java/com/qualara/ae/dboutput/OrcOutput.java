/*
 * Builds the plan that exports a SQL result to an ORC file at a fixed path. from logs the
 * destination and returns HiveSqlToORC when the source map's db.databasetype is hive in any letter
 * case; any other or missing type throws IllegalArgumentException.
 */
package com.qualara.ae.dboutput;

import com.qualara.ae.dboutput.plan.HiveSqlToORC;
import com.qualara.utilities.path.Path;

import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OrcOutput {

	private static Logger log = LogManager.getLogger(OrcOutput.class);

	public static final String DATABASETYPE_PARAMETER = "db.databasetype";

	/**
	 * Destination path given to each plan that from builds.
	 */
	final Path target;

	public OrcOutput(Path target) {
		this.target = target;
	}

	public OutputPlan from(Map<String, String> source, String sql) {
		if (log.isEnabled(Level.INFO)) {
			log.info("Export the sql result to :" + target);
		}

		String targetType = source.get(DATABASETYPE_PARAMETER);
		if ("hive".equalsIgnoreCase(targetType)) {
			return new HiveSqlToORC(source, sql, target);
		}

		// at the moment we only support the Hive
		throw new IllegalArgumentException("Only support Hive");
	}
}
