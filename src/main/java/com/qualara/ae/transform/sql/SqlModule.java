package com.qualara.ae.transform.sql;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.orchestrator.engine.DefaultInputLocInfoReader;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.services.DatabaseMetaService;
import com.qualara.ae.sharedobjectmodel.services.DatabaseMetaService.Database;
import com.qualara.ae.sharedobjectmodel.services.DatabaseMetaService.MetaBuilder;
import com.qualara.ae.sharedobjectmodel.services.DatabaseMetaService.Table;
import com.qualara.ae.sql.function.SqlFunctionRegistrar;
import com.qualara.ae.transform.sql.impl.SqlDistinct;
import com.qualara.ae.transform.sql.impl.SqlFilterRecords;
import com.qualara.ae.transform.sql.impl.SqlRank;
import com.qualara.ae.transform.sql.impl.SqlRead;
import com.qualara.ae.transform.sql.impl.SqlReclassifyField;
import com.qualara.ae.transform.sql.impl.SqlSampling;
import com.qualara.ae.transform.sql.impl.SqlSort;
import com.qualara.ae.transform.sql.impl.SqlWrite;
import com.qualara.ae.transform.sql.reader.DatabaseDataReadProvider;
import com.qualara.ae.transform.sql.reader.DatabaseDefaultDataReadProvider;
import com.qualara.ae.transform.sql.reader.SqlLocInfo;
import com.qualara.ae.transform.sql.utils.PbNotificationHandler;
import com.qualara.pushback.PushBackGeneratorBuilder;
import com.qualara.pushback.PushBackRegistrar;
import com.qualara.pushback.PushBackRunner;
import com.qualara.pushback.PushBackRunnerBuilder;
import com.qualara.pushback.PushBackRunnerDescriptor;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.services.ServiceRegistrar.ServiceListener;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQL module class registers the services provided by the SQL environment.
 * In particular it provides:<br>
 * 	<ul>
 * 		<li>a read data source for Database sources</li>
 * 		<li>SQL push back generation for the registered SQL generator builders</li>
 * 		<li>database metadata for the "sql" meta builder</li>
 * 	</ul>
 * 
 */
public class SqlModule implements ReleasableModule {

	/**
	 * One static descriptor is shared, and getDescriptor always returns this same instance.
	 */
	private static final SqlDescriptor SQL_DESCRIPTOR = new SqlDescriptor();
	
	/** Push back generator builders */
	// The aggregate, derive, field filter, join, union and data-model update steps are not
	// written yet (no push-back contract or ASL function makes them), so they are not offered.
	private PushBackGeneratorBuilder[] myBuilders = new PushBackGeneratorBuilder[] {
		new SqlFilterRecords(),
		new SqlRead(),
		new SqlSort(),
		new SqlWrite(),
		new SqlReclassifyField(),
		new SqlSampling(),
		new SqlDistinct(),
		new SqlRank()
	};

	private final FunctionDef[] myFunctions = SqlPushBackFunctions.all();

	/** Push back runner builder */
	private PushBackRunnerBuilder myRunnerBuilder = new PushBackRunnerBuilder() {

		public PushBackRunnerDescriptor getDescriptor() { return SQL_DESCRIPTOR; }

		// Each build call returns a new SqlRunner, so runners are not shared between callers.
		public PushBackRunner build() { return new SqlRunner(); }
	};

	/**
	 * Registers the SQL services and listeners
	 */
	public void boot() {
		// Each registration happens inside a listener that runs once its target service is
		// available.
		ServiceRegistrar.get().onService(DatabaseMetaService.class, new ServiceListener() {
			@Override
			public void available() {
				DatabaseMetaService db = 
					(DatabaseMetaService) ServiceRegistrar.get().getService(DatabaseMetaService.class);
				// The "sql" key must match the one passed to unregisterMetaBuilder in release.
				db.registerMetaBuilder("sql", new MetaBuilder() {
					@Override
					public Collection<Database> build(Map<String, String> props, User user) {
						return computeMeta(props);
					}
					@Override
					public boolean isConfigured(Map<String, String> props) {
						// Any properties count as configured. A bad connection only shows up
						// later, when computeMeta throws a RuntimeException.
						return true;
					}
				});
			}
		});
		ServiceRegistrar.get().onService(PushBackRegistrar.class, new ServiceListener() {
			@Override
			public void available() {
				PushBackRegistrar reg =
					(PushBackRegistrar) com.qualara.utilities.services.ServiceRegistrar.get()
																					.getService(PushBackRegistrar.class);
				
				/* register push back generator builders */
				for (int i = 0; i < myBuilders.length; i++)
					reg.registerPushBackGenerator(myBuilders[i]);
				
				/* register push back runner builder */
				reg.registerPushBackRunner(myRunnerBuilder);
				
				// The function registrar is only registered after the push back registrar exists.
				// Release removes it without checking whether it was ever added.
				SqlFunctionRegistrar functionResistrar = new SqlFunctionRegistrar();
				com.qualara.utilities.services.ServiceRegistrar.get().registerService(SqlFunctionRegistrar.class,
						functionResistrar);
			}
		});
		ServiceRegistrar.get().onService(DataReadProviderService.class, new ServiceListener() {
			@Override
			public void available() {
				// The provider is registered under "sql", and release removes it with
				// removeProvider using the same key.
				DataReadProviderService reg =
					(DataReadProviderService) com.qualara.utilities.services.ServiceRegistrar.get().getService(DataReadProviderService.class);
				
				/* register database data read providers */
				reg.registerProvider(new DatabaseDataReadProvider(), "sql");
			}
		});
		ServiceRegistrar.get().onService(DefaultInputLocInfoReader.class, new ServiceListener() {
			@Override
			public void available() {
				DefaultInputLocInfoReader overallReader =
					(DefaultInputLocInfoReader) ServiceRegistrar.get().getService(DefaultInputLocInfoReader.class);
				
				/* register database default data read providers */
				overallReader.registerDefaultReader(SqlLocInfo.class, new DatabaseDefaultDataReadProvider());
			}
		});
		((NotificationRegistrar) ServiceRegistrar.get().getService(
				NotificationRegistrar.class)).registerConsumer(
				new PbNotificationHandler());
		/* the ASL functions of the steps pushed back to the database */
		ServiceRegistrar.get().onService(FunctionHolder.class, new ServiceListener() {
			@Override
			public void available() {
				for (FunctionDef f : myFunctions)
					ServiceRegistrar.get().getService(FunctionHolder.class).addFunction(f);
			}
		});
	}

	/**
	 * The module descriptor for the SQL environment
	 */
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "sqltransformationenv";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "3";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
		};
	}

	/**
	 * Compute the target database tables based on the target database connection details.
	 * @param props The target database connection details.
	 * @return Returns the database tables.
	 */
	private Collection<Database> computeMeta(final Map<String, String> props) {
		// The result always holds exactly one Database, built from the connection's metadata.
		List<Database> l = new ArrayList<Database>();
		final ConnectionFactory fac = ConnectionFactory.getConnectionFactory(props);
		Connection conn = null;

		try {
			conn = fac.getConnection();
			final DatabaseMetaData dbm = conn.getMetaData();
			l.add(new Database() {
					@Override
					public Map<String, String> getProperties() { 
						return new HashMap<String, String>(0); 
					}
					@Override
					public Collection<Table> getTables() {
						Connection c = null;
						ResultSet rs = null;
						try {
							c = fac.getConnection();
							List<Table> l = new ArrayList<Table>();
							// Passing null for catalog, schema pattern, table pattern and types
							// applies no filter, so every table the metadata reports is listed.
							rs = c.getMetaData().getTables(null, null, null, null);
							while (rs.next()) {
								// Each row needs its own map because each anonymous Table keeps a
								// reference to it. A single shared map would make every table
								// report the last row.
								final Map<String,String> props = new HashMap<String,String>();
								// JDBC getTables columns 2, 3 and 4 are the schema, table name and
								// table type. Values are trimmed, so a padded "ORDERS  " is stored
								// as "ORDERS".
								// MySQL-family drivers report no schema (column 2); their catalog
								// (column 1) is the database.
								String schema = rs.getString(2) != null ? rs.getString(2) : rs.getString(1);
								props.put("schema", schema == null ? "" : schema.trim());
								props.put("table", rs.getString(3).trim());
								// PostgreSQL's driver gives no type for some kinds of relation.
								props.put("type", rs.getString(4) == null ? "" : rs.getString(4).trim());
								l.add(new Table() {
									public Map<String, String> getProperties() {
										return props;
									}
								});
							}
							
							return l;
						} catch(SQLException e) {
							// The Table interface method does not declare SQLException, so the
							// exception is rethrown unchecked.
							throw new RuntimeException(e);
						} finally {
							if (rs != null) {
								try {
									rs.close();
								} catch (SQLException e) {
									// nothing more can be done with a result set that fails to close
								}
							}
							if (c != null)
								fac.release(c);
						}
					}
				}
			);
			return l;

		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		finally {
			// conn stays null if getConnection threw, so only a connection that was actually
			// obtained is released.
			if (conn != null)
				fac.release(conn);
		}
	}

	public void release() {
		// Release uses getServiceOrNull and checks each service separately, so a service that is
		// already gone does not stop the rest of the cleanup.
		DataReadProviderService readService = (DataReadProviderService)
				com.qualara.utilities.services.ServiceRegistrar.get().getServiceOrNull(DataReadProviderService.class);
		
		if(null != readService) {
			readService.removeProvider("sql");
		}
		DefaultInputLocInfoReader overallReader = (DefaultInputLocInfoReader)
				com.qualara.utilities.services.ServiceRegistrar.get().getServiceOrNull(DefaultInputLocInfoReader.class);
		if(null != overallReader) {
			overallReader.unregisterDefaultReader(SqlLocInfo.class);
		}
		
		
		com.qualara.utilities.services.ServiceRegistrar.get().removeService(SqlFunctionRegistrar.class);
		PushBackRegistrar service =
			(PushBackRegistrar) com.qualara.utilities.services.ServiceRegistrar.get()
																			.getServiceOrNull(PushBackRegistrar.class);
		if (service != null) {

			/* unregister push back generator builders */
			for (int i = 0; i < myBuilders.length; i++)
				service.unregisterPushBackGenerator(myBuilders[i]);

			// The builders and runner are held in fields, so the same instances registered in boot
			// are the ones unregistered here.
			service.unregisterPushBackRunner(myRunnerBuilder);
		}
		
		FunctionHolder holder = ServiceRegistrar.get().getServiceOrNull(FunctionHolder.class);
		if (holder != null)
			for (FunctionDef f : myFunctions)
				holder.removeFunction(f);

		DatabaseMetaService dbService = 
		(DatabaseMetaService) ServiceRegistrar.get()
														  .getServiceOrNull(DatabaseMetaService.class);
		if (null != dbService)
			dbService.unregisterMetaBuilder("sql");
		
	}

}
