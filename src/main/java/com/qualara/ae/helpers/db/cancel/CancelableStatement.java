/*
 * Adapts a JDBC Statement to Cancelable so that a CancelHandle can abort it. A SQLException from
 * the driver's cancel is rethrown unchecked, as IllegalStateException.
 */
package com.qualara.ae.helpers.db.cancel;

import com.qualara.utilities.control.Cancelable;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A running statement that a cancel aborts (Statement.cancel).
 */
public class CancelableStatement implements Cancelable {

	private final Statement statement;

	public CancelableStatement(Statement statement) {
		this.statement = statement;
	}

	@Override
	public void cancel() {
		try {
			statement.cancel();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
