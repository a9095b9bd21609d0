package com.qualara.ae.dboutput;

import java.sql.SQLException;

/**
 * One way of moving a result into its target; run once.
 */
public abstract class OutputPlan {

	public abstract void run(ProgressCallback progress) throws SQLException;

	protected static void closeQuietly(AutoCloseable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// nothing more to do with it
			}
		}
	}
}
