/*
 * Describes a SQL data source as a map of "db.*" attributes and turns it into the queries for
 * input splits. Constructors that take attributes fill in the driver class and URL from
 * ConnectionFactory when either is absent. isSplit and getQueries share one rule: a non-empty
 * fallback SQL means a single unsplit query. Otherwise a PartitionHelper, chosen by driver, URL
 * and database type, splits the table into queries. The query count is capped by db.maxsplits and
 * steered by split strategies read from the raw connection properties.
 */
package com.qualara.ae.transform.sql.reader;

import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.DataSourceAware;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sqlpartitioning.PartitionHelper;
import com.qualara.ae.sqlpartitioning.PartitionHelper.QuerySplitStrategy;
import com.qualara.ae.sqlpartitioning.PartitionHelperFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SqlLocInfo extends LocInfo implements DataSourceAware {

	public static final String DB_DRIVER_URL = "db.driver.url";
	public static final String DB_DRIVER_CLASS = "db.driver.class";
	public static final String DB_FALLBACK_SQL = "db.fallback.sql";
	public static final String DB_SERVERPORT = "db.serverport";
	public static final String DB_SERVERNAME = "db.servername";
	public static final String DB_DATABASETYPE = "db.databasetype";
	public static final String DB_PASSWORD = "db.password";
	public static final String DB_DATABASENAME = "db.databasename";
	public static final String DB_USERNAME = "db.username";
	public static final String DB_TABLENAME = "db.tablename";
	public static final String DB_QUERIES = "db.queries";
	public static final String DB_ORACLE_CONNECTTYPE = "db.orcl.connecttype";
	private static final Logger log = LogManager.getLogger(SqlLocInfo.class);
	private static final String NAME = SqlLocInfo.class.getName();
	private static final String HIVE = "hive";
	public static final String HIVE_EXPORT_DIRECTORY = "hive.insert.overwrite.directory";
	private boolean canSparkSql = false;
	
	/**
	 * Leaves init unrun; build returns an instance made with this constructor.
	 */
	public SqlLocInfo() {
		super(NAME);
	}

	public SqlLocInfo(Map<String,String> attributes) {
		super(NAME);
		this.attributes = attributes;
		init();
	}

	public SqlLocInfo(String branch, Map<String,String> attributes) {
		super(NAME);
		this.branch = branch;
		this.attributes = attributes;
		init();
	}
	
	// fill in driver class and url from the connection factory when either is missing
	private void init() {
		// Only when both values are present is the factory skipped. Otherwise both are overwritten
		// from it, including one that was already set.
		if (attributes.get(DB_DRIVER_CLASS) != null && attributes.get(DB_DRIVER_URL) != null) {
			return;
		}
		
		ConnectionFactory factory = ConnectionFactory.getConnectionFactory(attributes);
		String driverClass = factory.getConnectionProperties().getDriverClassName();
		String driverUrl = factory.getConnectionProperties().getUrl();
		
		attributes.put(DB_DRIVER_CLASS, driverClass);
		attributes.put(DB_DRIVER_URL, driverUrl);
	}
	
	@Override
	protected SqlLocInfo build() {
		return new SqlLocInfo();
	}

	@Override
	public SqlLocInfo withUser(User user) {
		SqlLocInfo info = this.copy();
		return info;
	}

	@Override
	public SqlLocInfo withBranch( String branch ) {
		// Sets the branch on the copy, leaving this instance's branch field as it was.
		SqlLocInfo info = this.copy();
		info.branch = branch;
		return info;
	}

	@Override
	public SqlLocInfo copy(){
		return (SqlLocInfo)super.copy();
	}
	
	public String getTableName() {
		return attributes.get(DB_TABLENAME);
	}
	public String getUserName() {
		return attributes.get(DB_USERNAME);
	}
	public String getDBName() {
		return attributes.get(DB_DATABASENAME);
	}
	public String getPassword() {
		return attributes.get(DB_PASSWORD);
	}
	public String getDBType() {
		return attributes.get(DB_DATABASETYPE);
	}
	public String getServerAddress() {
		return attributes.get(DB_SERVERNAME);
	}
	public String getServerPort() {
		return attributes.get(DB_SERVERPORT);
	}
	public String getFallBackSql() {
		return attributes.get(DB_FALLBACK_SQL);
	}
	public String getDriverClass() {
		return attributes.get(DB_DRIVER_CLASS);
	}
	public String getDriverUrl() {
		return attributes.get(DB_DRIVER_URL);
	}

	public String getOracleConnecttype() {
		return attributes.get(DB_ORACLE_CONNECTTYPE);
	}

	public String getHiveExportPath() {
		String path = attributes.get(HIVE_EXPORT_DIRECTORY);
		return path;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result 
				+ (attributes.get(DB_DRIVER_CLASS) == null ? 0 : attributes.get(DB_DRIVER_CLASS).hashCode());
		
		result = prime * result 
				+ (attributes.get(DB_DRIVER_URL) == null ? 0 : attributes.get(DB_DRIVER_URL).hashCode());
				
		return result;
	}

	/**
	 * With no fallback SQL and no db.maxsplits, the answer is true. With db.maxsplits, only values
	 * above 1 give true, so "1", "0" or "abc" give false.
	 */
	public boolean isSplit() {
		String fallbackSql = getFallBackSql();
		if(fallbackSql != null && !fallbackSql.isEmpty())
			return false;
		if (attributes.containsKey("db.maxsplits")) {
			try {
				int max = Integer.parseInt(attributes.get("db.maxsplits"));
				if (max > 1) {
					return true;
				} else {
					return false;
				}
			} catch (NumberFormatException ex) {
				return false;
			}
		} else {
			return true;
		}
	}

	@Override
	public long getSize() {
		// Fixed size regardless of the table.
		return 1L;
	}


	/**
	 * Returns null when no PartitionHelper fits the driver or when the helper produces no queries.
	 */
	public String[] getQueries(int queryCount) {

		String fallbackSql = getFallBackSql();
		
		if (fallbackSql != null && !fallbackSql.isEmpty()) {
			return new String[] { fallbackSql};
		}
		
		Map<String, String> attributes = getAttributes();
		ConnectionFactory factory = ConnectionFactory.getConnectionFactory(attributes);
		
		// Driver class and URL come from the factory here, not from the DB_DRIVER_CLASS and
		// DB_DRIVER_URL attributes.
		String driverClass = factory.getConnectionProperties().getDriverClassName();
		String url = factory.getConnectionProperties().getUrl(); 
		
		String strToken=attributes.get("db.kerberos.token");
		// Appends the token in the ";db.kerberos.token=" form that SqlRecordReader.init splits off
		// again before connecting.
		if (strToken != null){
	        StringBuffer tempUrl=new StringBuffer(url);
	        tempUrl.append(";db.kerberos.token="+strToken);
	        url=tempUrl.toString();
	    }
		
		//split strategies from the raw connection properties
		String splitStrategies = factory.getConnectionProperties().getRawProperties().getProperty("splitstrategies");
		PartitionHelper ph =  PartitionHelperFactory.create(driverClass,url,attributes.get("db.databasetype"));
		if (ph != null) {
			if(attributes.containsKey("db.maxsplits")){
				try{
					int maxSplits = Integer.parseInt(attributes.get("db.maxsplits"));					
					// Only lowers the count: with queryCount 8, a maxsplits of 4 gives 4, while 0
					// or 10 leaves 8.
					if(maxSplits >0 && maxSplits<queryCount)
						queryCount = maxSplits;
				}
				catch(NumberFormatException ex){
					if(log.isEnabled(Level.DEBUG)){
						log.debug("Non numeric value for db.maxsplits datasource property "+attributes.get("db.maxsplits"));
					}
				}
			}
			if (log.isEnabled(Level.DEBUG)) {
				log.debug("Configured split strategies:" + (splitStrategies == null ? "null" : splitStrategies));
			}
			
			List<QuerySplitStrategy> strategies = new ArrayList<QuerySplitStrategy>();
			
			// Entries are split on commas and matched case-sensitively against the
			// QuerySplitStrategy names. Unknown names are logged and dropped. If none match, the
			// helper's default splitting is used.
			if(splitStrategies!=null && !splitStrategies.trim().equals("")) {
				String[] sarr = splitStrategies.split(",");
				for (String s : sarr) {
					// Only space characters are trimmed, so a tab next to a name keeps it from
					// matching.
					while(s.startsWith(" ")) {
						s=s.substring(1);
					}
					while(s.endsWith(" ")) {
						s=s.substring(0,s.length()-1);
					}
					boolean matched=false;
					for (QuerySplitStrategy value : QuerySplitStrategy.values()) {
						if(s.equals(value.name())) {
							strategies.add(value);
							matched=true;
							break;
						}
					}
					if(!matched && log.isEnabled(Level.DEBUG)) {
						log.debug("Unrecognized option in splitstrategies configuration:["+s+"]");
					}
				}
			}
			
			String[] queries = null;
			if (strategies.size() == 0) {
				queries = ph.createQuerySplits(attributes.get(DB_TABLENAME), queryCount);
			}
			else {
				queries = ph.createQuerySplits(attributes.get(DB_TABLENAME), queryCount, strategies);
			}

			if(queries!=null){
				for (String s : queries) {
					if(log.isEnabled(Level.INFO))
						log.info(s);
				}
				return queries;
			}
		}
		return null;
	}
	
	public String getDataSourceType() {
		return "sql";
	}

	public void canSparkSql(boolean cando) {
		this.canSparkSql = cando;
	}
	
	/**
	 * Builds "SELECT * FROM " plus the table name, or returns null when the table name is null or
	 * empty.
	 */
	private String getSelectSql() {
		String table = attributes.get(DB_TABLENAME);
		if (table != null && !table.equals("")) {
			StringBuffer buf = new StringBuffer("SELECT * FROM ");
			buf.append(table);
			return buf.toString();
		}
		return null;
	}
	
}
