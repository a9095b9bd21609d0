/*
 * Starts a pushback chain by building a query that selects every data-model field from one table.
 * The table name and connection attributes come from the first location of the SourceInfo given to
 * init. Those attributes are merged into the database info, which then supplies db.databasetype.
 * The query gets a generated alias and a row-limit step fed from the maxRecordsCount attribute.
 * The result is a SqlReadPushBack that reports this generator's SourceInfo, and validateSql always
 * returns true.
 */
package com.qualara.ae.transform.sql.impl;

import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sql.api.SqlQuery;
import com.qualara.ae.sql.api.Table;
import com.qualara.ae.transform.sql.DatabaseInfo;
import com.qualara.ae.transform.sql.SqlMessages;
import com.qualara.ae.transform.sql.SqlPushBack;
import com.qualara.ae.transform.sql.SqlPushBackGenerator;
import com.qualara.ae.transform.sql.reader.SqlLocInfo;
import com.qualara.ae.transform.sql.utils.SqlUtils;
import com.qualara.datamodel.Fields;
import com.qualara.pushback.DataReadAware;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.exceptions.PushBackGenerationException;
import com.qualara.pushback.generators.Source;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.strings.StringUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of push-back logic for tables and views of a SQL database.
 *
 */
public class SqlRead extends SqlPushBackGenerator implements
        Source, DataReadAware {

    private static final Logger log = LogManager.getLogger(SqlRead.class);
    
    private Source.SourceInfo conf;
    
    public SqlRead() {
        super("read");
    }
    
    @Override
    public void init(SourceInfo conf) {
        this.conf = conf;
    }
    
    public SourceInfo getSourceInfo() {
        return this.conf;
    }
    
    @Override
    protected SqlPushBack generateSqlPushBack(SqlPushBackGenerator previous,
            SqlPushBack pPushBack) {
        pPushBack = super.generateSqlPushBack(previous, pPushBack);  

        // The generated sequence number serves as the alias for both the table and the query.
        String aliasName = SqlUtils.generateSeqNumber(pPushBack);

        String tableName = getTableName();

        DatabaseInfo dbInfo = SqlUtils.getDatabaseInfo(pPushBack);
        // Attributes of the first location are added to the database info before the database type
        // is read from it.
        dbInfo.putAll(((LocInfo) conf.getLocations().iterator().next()).getAttributes());
        
        String dbType = dbInfo.getProperty("db.databasetype");
        SqlQuery query = new SqlQuery();
        Table table = new Table(tableName, aliasName, dbType);

        // Checked before column building, which reads the data model's fields.
        if (conf.getDataModel() == null) {
            throw new PushBackGenerationException(new LocMsg(SqlMessages.CONVVERT_FAILURE,
                    new Object[] {"DataModel was not found."}));
        }
        Fields fields = conf.getDataModel().getFields();
        for (int i = 0; i < fields.getNumberOfFields(); i++) {
            String name = fields.getField(i).getName();
            // Each field is selected under its own name as alias, in field order.
            query.addColumn(table, name, name);
        }
        query.setAlias(aliasName);
        
        sqlPushBack = new SqlReadPushBack("read", dbInfo,
                        query,
                        conf.getDataModel()) {

            @Override
            public SourceInfo getSourceInfo() {
                return SqlRead.this.conf;
            }
        };
        
        // restrict resultset records to maxRecordsCount
        Long maxRecordsCount = getMaxRecordsCount();        
        SqlUtils.addTopRowsCondition(query, maxRecordsCount, dbType);

        return sqlPushBack;
     
    }
    
    @Override
    protected boolean validateSql() {
        return true;
    }

    /**
     * Throws EvaluationException when no configuration or no location is present; otherwise the
     * first location supplies the table name.
     */
    private String getTableName() {
        if (conf != null  &&  conf.getLocations() != null 
            && conf.getLocations().iterator().hasNext()) {

            return ((SqlLocInfo) conf.getLocations().iterator().next()).getTableName();
        }
        
        throw new EvaluationException(new LocMsg(SqlMessages.NO_TABLE_NAME, new Object[0]));
    }
    
    /**
     * A missing attribute, a value that is not a String, or a failed conversion is logged at debug
     * level, and null is returned.
     */
    private Long getMaxRecordsCount() {
        try {
            String str = (String) ((LocInfo) conf.getLocations().iterator().next()).getAttributes()
                    .get("maxRecordsCount");
            return StringUtils.toLong(str);
        } catch (Exception e) {
            if (log.isEnabled(Level.DEBUG)) {
                log.debug("No setting the maxRecordsCount");
            }
        }
        
        return null;
    }

    @Override
    public PushBackGenerator build() {
        return new SqlRead();
    }
}
