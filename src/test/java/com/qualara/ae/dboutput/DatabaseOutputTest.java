package com.qualara.ae.dboutput;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qualara.ae.module.ServerMain;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.ae.sql.TestDatabases;
import com.qualara.pushback.PushBackRunner;
import com.qualara.utilities.path.Path;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DatabaseOutputTest {
	@TempDir
	java.nio.file.Path tmp;

	/** A query of the PostgreSQL database is written into a table of the target type: created, appended to, overwritten. */
	@ParameterizedTest
	@ValueSource(strings = { "postgresql", "mysql" })
	void exportCreatesAppendsOverwrites(String targetType) throws Exception {
		String src = "exp_src" + TestDatabases.RUN, dst = "exp_" + targetType + TestDatabases.RUN;
		try (Connection c = TestDatabases.connect("postgresql"); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS " + src + " (id INT, name VARCHAR(20))");
			st.execute("DELETE FROM " + src);
			st.execute("INSERT INTO " + src + " VALUES (1, 'a'), (2, 'b'), (3, NULL)");
		}
		Map<String, String> target = new HashMap<>(TestDatabases.settings(targetType));
		// PostgreSQL: the same database (INSERT ... SELECT there); MariaDB: rows streamed across.
		target.put("db.tablename", "postgresql".equals(targetType) ? "public." + dst : dst);
		String sql = "SELECT id, name FROM " + src + " WHERE id > 1";
		Map<String, String> source = TestDatabases.settings("postgresql");
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "pathservice");
		settings.setProperty("ae.temp.path", tmp.toString());
		ServerMain server = ServerMain.start(settings);
		try {
			new DatabaseOutput(target).from(source, sql, Collections.emptyList()).run(p -> { });
			assertEquals(2, count(targetType, dst));
			new DatabaseOutput(target).from(source, sql, Collections.emptyList()).run(p -> { });
			assertEquals(4, count(targetType, dst));
			new DatabaseOutput(target, null, true, context()).from(source, sql, Collections.emptyList()).run(p -> { });
			assertEquals(2, count(targetType, dst));
		} finally {
			server.stop();
			try (Connection c = TestDatabases.connect(targetType); Statement st = c.createStatement()) {
				st.execute("DROP TABLE IF EXISTS " + dst);
			}
		}
	}

	private PushBackRunner.RunnerContext context() {
		User user = new User(new Consumer("acme"), "bob");
		return (PushBackRunner.RunnerContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PushBackRunner.RunnerContext.class }, (p, m, a) -> m.getName().equals("getUser") ? user
						: m.getName().equals("getContextPath") ? new Path(tmp.toString()) : "exec1");
	}

	private static int count(String type, String table) throws Exception {
		try (Connection c = TestDatabases.connect(type); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table)) {
			rs.next();
			return rs.getInt(1);
		}
	}
}
