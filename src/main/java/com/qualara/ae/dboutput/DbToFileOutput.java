package com.qualara.ae.dboutput;

import com.qualara.ae.dboutput.plan.HiveSqlToORC;
import com.qualara.utilities.path.Path;

import java.util.Map;

/**
 * Exports a query result of a database that is read in parallel to files under a path. Only a
 * Hive source has a plan (HiveSqlToORC, as {@link OrcOutput}); other types throw, and their callers
 * then read the result through the database.
 */
public class DbToFileOutput {

	public static final String DATABASETYPE_PARAMETER = "db.databasetype";

	final Path target;
	/** The temporary table an export through a table would use (BigSQL). */
	final String tempTable;

	public DbToFileOutput(Path target) {
		this(target, null);
	}

	public DbToFileOutput(Path target, String tempTable) {
		this.target = target;
		this.tempTable = tempTable;
	}

	public OutputPlan from(Map<String, String> source, String sql) {
		if ("hive".equalsIgnoreCase(source.get(DATABASETYPE_PARAMETER))) {
			return new HiveSqlToORC(source, sql, target);
		}
		throw new IllegalArgumentException("No export to files for " + source.get(DATABASETYPE_PARAMETER));
	}
}
