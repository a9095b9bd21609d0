/*
 * Reads the rows of a SQL query as key/value records for a map task. init first resolves the data
 * model from job properties, then opens a JDBC connection and runs the split's query. When the URL
 * carries a Kerberos token suffix the connection is opened under a Kerberos subject; otherwise
 * connecting is tried up to three times. hasNext and next pull rows lazily through fetchNext.
 * fetchNext emits one placeholder record keyed -1 and then wraps each row in a DBRecord keyed by a
 * running counter. close releases the result set, statement and connection, and fetchNext calls it
 * itself when rows run out or a read fails.
 */
package com.qualara.ae.transform.sql.mapreduce;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.helpers.db.LoginUtils;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.transform.sql.utils.ChildFirstClassLoader;
import com.qualara.datamodel.DataModel;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.input.BranchInputSplit;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.RecordReader;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.Closeable;
import java.net.URLClassLoader;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.security.auth.Subject;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SqlRecordReader implements RecordReader<RecordKeyWritable, BinRecord>, Closeable {
	private static final Logger log = LogManager.getLogger(SqlRecordReader.class);

	/**
	 * Assigned only by init; it stays null when init stops on a missing driver class, and then
	 * fetchNext yields only the placeholder record.
	 */
	public ResultSet resultSet;
	/**
	 * -1 means the placeholder has not been emitted yet; after it, row keys run 0, 1, 2 and so on.
	 */
	private int counter = -1;
	private Connection conn = null;
	private Statement stmt = null;
	private DataModel dataModel = null;
	private String branchId;
	/**
	 * Caches a fetched record so repeated hasNext calls do not advance the cursor; next clears it.
	 */
	private volatile boolean hasRecord = false;
    /**
     * Set by close so fetchNext stops reading from the result set once it is closed, since
     * resultSet itself is never nulled.
     */
    private volatile boolean rsIsClosed=false;
    
	//Pair<Item (Key), Value) 
	Pair<RecordKeyWritable, BinRecord> record = null;
	
	
	/**
	 * Lookup order is the "input.data.model" file path, then the branch-specific path, then the
	 * inline cached XML, then the branch-specific cache. When all are empty, dataModel stays null
	 * and only a warning is logged. Any failure while reading or parsing is rethrown unchecked.
	 */
	private void setup(JobProperties jobProperties) {
		try {
			FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
			String dmPath = jobProperties.get("input.data.model");
			if (dmPath == null && branchId != null) {
				dmPath = jobProperties.get("input.mapper.branch.dm." + branchId);
			}

			DataModel dataModel = new DataModel();
			if (!StringUtils.isEmpty(dmPath)) {
				String readDM = PropertyUtils.readFileProperty(new Path(dmPath), fs);
				dataModel.fromXMLString(readDM);
				this.dataModel = dataModel;
			} else {
				String dm = jobProperties.get("input.data.model.cache");

				if (dm == null && branchId != null) {
					dm = jobProperties.get("input.mapper.branch.dm." + branchId + ".cache");
				}
				if (!StringUtils.isEmpty(dm)) {
					dataModel.fromXMLString(dm);
					this.dataModel = dataModel;
				}
				else {
					if (log.isEnabled(Level.WARN)) {
						log.warn("Empty input Data Model");
					}
				}
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	
	@Override
	public void init(InputSplit inputSplit, TaskContext ctx) {
		// branchId must be set before setup, which builds the branch-specific property keys from
		// it.
		this.branchId = inputSplit instanceof BranchInputSplit ? ((BranchInputSplit) inputSplit).getBranch() : null;
		
		setup(ctx.getJobProperties());
		// Outside the try, so a split that is not a SqlSplit fails with ClassCastException before
		// any connection exists.
		SqlSplit split = (SqlSplit)inputSplit;
		try {
			
			Class.forName(split.getDriverClass());
			ClassLoader loader = makeClassLoader(ctx.getJobProperties());

			String jdbc_url = split.getDriverUrl();
			String strToken = ";db.kerberos.token=";
			// For a URL of the form "a:b:rest;db.kerberos.token=T", parts[0] is the URL passed to
			// the driver, T is the token, and split(":")[1] gives "b". If the token marker appears
			// twice, parts has three entries and the plain retry path receives the full URL.
			String[] parts = jdbc_url.split(strToken);
			if (parts.length == 2){
				Subject doAsSubject = LoginUtils.getSubject(parts[1], jdbc_url.split(":")[1]);
				if (doAsSubject == null){
					throw new SecurityException("A JDBC Connection cannot be obtained. Kerberos connection required. Subject=null");
				}
				try{
					conn = Subject.doAs(doAsSubject, new JDBCConnectAction(split.getDriverClass(), parts[0], loader));
				} catch (PrivilegedActionException e){
					// This SecurityException is caught by the generic handler below, which closes
					// and rethrows it wrapped in a RuntimeException.
					throw new SecurityException(e.getCause());
				}
			} else {
				conn = tryCreateConnection(split, loader);
			}
			
			stmt = conn.createStatement();
			String q = split.getQuery();
			if (log.isEnabled(Level.INFO)) {
				log.info("Executing split SQL: " + q);
			}
	           
			resultSet = stmt.executeQuery(q);

		} catch (ClassNotFoundException e) {
			if (log.isEnabled(Level.ERROR)) {
				log.error("Driver class was not found in classpath " + split.getDriverClass(), e);
			}
			close();
		} catch (SQLException e) {
			if (log.isEnabled(Level.ERROR)) {
				log.error("Split query failed: " + split.getQuery(), e);
			}
			close();
			throw new RuntimeException(e);
		}
		catch(Exception e){
			if(log.isEnabled(Level.ERROR)){
				log.error("Cannot fetch the result data", e);
			}
			close();
			throw new RuntimeException(e);
		}
	}

	@Override
	public float getProgress() {
		// No progress is tracked, so the value is fixed at 0.
		return 0;
	}

	@Override
	public boolean hasNext() {
		// Fetches only when no record is already waiting, so a pending row is never skipped.
		if(!hasRecord)
			hasRecord = fetchNext();
		return hasRecord;
	}

	@Override
	public Pair<RecordKeyWritable, BinRecord> next() {

		// If hasNext was not called, this fetches here and ignores the result. When no row
		// remains, it returns whatever record still holds.
		if(!hasRecord)
			fetchNext();
        
		hasRecord = false;
		return record;
	}

	
	/**
	 * Returns true while a record is available in the record field; it also sets hasRecord itself.
	 */
	private boolean fetchNext() {
        if (counter == -1) {
            // for each node we start with dummy empty record with RecordKey -1 
            // to ensure CommonAlgorithm will generate UniqueIds at dummy.sav if
            // we have empty input 
            record = new Pair(new RecordKeyWritable(counter, "", branchId), null);
            ++counter;
            return true;
    	}
        
        if(!rsIsClosed && resultSet != null){
        
            try {
                hasRecord = resultSet.next();
                if (hasRecord) {
                    DBRecord dbr = new DBRecord();                                                  
                    dbr.setDataModel(dataModel);
                    dbr.readFields(resultSet);
                    record = new Pair(new RecordKeyWritable(counter, "", branchId), dbr);
                    ++counter;
                } else {
                    // End of rows releases all JDBC resources at once, so a later call falls
                    // through to return false.
                    close();
                }
            }
            catch (SQLException e) {
                if (log.isEnabled(Level.ERROR)) {
                    log.error("Fail getting next record from resultset", e);
                }
        	hasRecord=false;
                // A read error ends iteration quietly instead of propagating.
                close();
            }
            return hasRecord;
        }            
        
        return false;
	}

	@Override
	public void close() {
		// Resources are closed in order: result set, then statement, then connection. A failure on
		// one is logged and does not stop the rest. Nulling stmt and conn makes repeated calls
		// harmless.
		if (resultSet != null) {
			try {
                rsIsClosed=true;
				resultSet.close();
			} catch (SQLException e) {
				if (log.isEnabled(Level.ERROR)) {
					log.error("Fail closing resultset", e);
				}
			}
		}
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				if (log.isEnabled(Level.ERROR)) {
					log.error("Fail closing statement", e);
				}
			}
			stmt = null;
		}
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				if (log.isEnabled(Level.ERROR)) {
					log.error("Fail closing connection", e);
				}
			}
			conn = null;
		}

	}
	/**
	 * Runs inside Subject.doAs so the driver connects with the Kerberos subject's credentials. The
	 * driver is instantiated through the given loader and called directly with empty Properties.
	 */
	private class JDBCConnectAction implements PrivilegedExceptionAction<Connection>{
		String driverClassName, JDBCURL;
		ClassLoader loader ;
		public JDBCConnectAction(String jdbcDriverClassName, String url, ClassLoader loader) {
			this.driverClassName = jdbcDriverClassName;
			this.JDBCURL = url;
			this.loader = loader;
		}
		@Override
		public Connection run() throws Exception {
			  Connection con = null;
			  // fire up the JDBC Driver
			  Driver driver = (Driver)loader.loadClass(driverClassName).newInstance();
			  // call the driver to get a connection - will use the Kerberos credentials
			  con = driver.connect(JDBCURL, new Properties());
			  return con;
		}
		
	}
	
	/**
	 * Instantiates the driver once and calls connect up to three times in a row, with no delay. It
	 * returns the first result that does not throw; after three failures it rethrows the last
	 * exception.
	 */
	private Connection tryCreateConnection(SqlSplit split, ClassLoader loader) throws Exception {
		Driver driver = (Driver)loader.loadClass(split.getDriverClass()).newInstance();

		Exception sqlException = null;
		for( int i=0; i<3; i++){
			try{
				return driver.connect(split.getDriverUrl(), new Properties());
			}
			catch(Exception e){
				sqlException = e;
				if (log.isEnabled(Level.WARN)) {
					log.warn("Cannot connect db");
				}
			}
		}

		throw sqlException;

	}
	
	/**
	 * When the reader's own loader is a URLClassLoader, it is wrapped in a child-first loader
	 * configured with the packages from "classloader.spark.child.first.packages". Otherwise the
	 * reader's own loader is used unchanged.
	 */
	private ClassLoader makeClassLoader(JobProperties props) {
		ClassLoader callerLoader = getClass().getClassLoader();
		
		//spark mode
		ClassLoader loader = callerLoader instanceof URLClassLoader
				? new ChildFirstClassLoader(
						(URLClassLoader) callerLoader
						, props.get("classloader.spark.child.first.packages"))
						: callerLoader;
		return loader;
	}

}
