package com.qualara.ae.transform.sql.utils;

import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.notification.NotificationConsumer;
import com.qualara.ae.notification.event.Event;
import com.qualara.ae.orchestrator.engine.impl.event.UserEvent;
import com.qualara.utilities.i18n.LocException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PbNotificationHandler receives notifications and drops the temporary tables
 * recorded for an execution when that execution is cleaned.
 */
public class PbNotificationHandler implements NotificationConsumer {
	private static final Logger log = LogManager.getLogger(PbNotificationHandler.class);

	/**
	 * Temporary table model
	 */
	public static class TemporaryTable {
		String execID;
		String tableName;
		Map<String, String> dbParameter;

		/**
		 * Initialise table name and correspondence to executionId
		 * 
		 * @param execID
		 * @param tableName
		 */
		public TemporaryTable(String execID, String tableName) {
			this.execID = execID;
			this.tableName = tableName;
		}

		/**
		 * Add database connection parameter
		 * 
		 * @param dbParameter
		 * @return
		 */
		public TemporaryTable withDbParameter(Map<String, String> dbParameter) {
			this.dbParameter = dbParameter;
			return this;
		}
	}

	/**
	 * List of tables to delete in case a clean execution notification arrives
	 */
	static List<TemporaryTable> tempTables = new LinkedList<TemporaryTable>();

	@Override
	public void consume(Event event) {
		if (event instanceof UserEvent) {
			UserEvent ue = (UserEvent) event;
			String execId = ue.getExecutionId();

			// Events other than UserEvent, and user events other than CLEAN_EXECUTION, are
			// ignored.
			switch (ue.getEventType()) {
			case CLEAN_EXECUTION:
				deleteTemporaryTable(execId);
			}
		}
	}

	@Override
	public String getConsumerName() {
		return "PbNotificationHandler";
	}

	private void deleteTemporaryTable(String execId) {
		// The list is static, so it holds tables recorded by every caller of logTemporaryTable,
		// not only this handler instance.
		synchronized (tempTables) {
			Iterator<TemporaryTable> it = tempTables.iterator();
			TemporaryTable current = null;
			while (it.hasNext()) {
				current = it.next();
				// Every table recorded for the execution is dropped, not only the first. execId must
				// not be null.
				if (execId.equals(current.execID)) {
					if (log.isEnabled(Level.INFO))
						log.info("Found temporary table to delete, execID: " + execId);
					// dropTable logs failures instead of throwing, so one failed drop does not stop
					// the rest.
					dropTable(current.tableName, current.dbParameter);
					// The execution is cleaned, so its tables are not tried again.
					it.remove();
				}
			}
		}
	}

	private void dropTable(String tableName, Map<String, String> dbParameter) {
		// The table name goes into the statement as recorded, so it must be a valid identifier for
		// the target database.
		String sSQL = "DROP TABLE " + tableName;
		Connection connection = null;
		Statement statement = null;
		ConnectionFactory connectionFactory = ConnectionFactory.getConnectionFactory(dbParameter);
		try {
			connection = connectionFactory.getConnection();
			statement = connection.createStatement();
			statement.execute(sSQL);
			if (log.isEnabled(Level.INFO))
				log.info("Temporary table is deleted: " + tableName);
		} catch (LocException le) {
			if (log.isEnabled(Level.ERROR))
				log.error("Cannot drop temporary table: " + le.getMessage());
		} catch (Exception e) {
			if (log.isEnabled(Level.ERROR))
				log.error("Cannot drop the temporary table: " + e.getMessage());
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					if (log.isEnabled(Level.DEBUG))
						log.debug("Error on close the statement");
				}
			}
			// Runs even when getConnection failed, so release may receive null.
			connectionFactory.release(connection);
		}
	}

	/**
	 * Notify PbNotificationHandler to normal execution Pushback handler collect
	 * temporary table and PbNotificationHandler could clean table in case need
	 * to do in case of delete execution
	 * 
	 * @param tempTable
	 * @param dbParameter
	 */
	public static void logTemporaryTable(TemporaryTable tempTable, Map<String, String> dbParameter) {
		if (log.isEnabled(Level.INFO))
			log.info(
					"PbNotificationHandler record a new temporary table: " + tempTable.tableName + ", with execId: "
							+ tempTable.execID);
		// Sets the parameters on the given object itself, replacing any set before, and records
		// that same object.
		synchronized (tempTables) {
			tempTables.add(tempTable.withDbParameter(dbParameter));
		}
	}
}
