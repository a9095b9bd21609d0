/*
 * Rewrites the previous pushback's query so that it keeps, or drops, the first row of each group
 * of rows that share the key fields. A copy of the incoming query gets an extra ROW_NUMBER() OVER
 * (PARTITION BY keys ORDER BY sort fields) selection. That copy becomes a derived table in a new
 * outer query, which selects the original output columns by alias and filters on the row number:
 * equal to 1 for "includeFirst", greater than 1 for "discardFirst". Database types containing
 * "mysql" are rejected. init must run first, because generation reads the field and mode
 * configuration it stores.
 */
package com.qualara.ae.transform.sql.impl;

import com.qualara.ae.helpers.db.SqlQuirks;
import com.qualara.ae.sql.Matchable;
import com.qualara.ae.sql.Selectable;
import com.qualara.ae.sql.api.Column;
import com.qualara.ae.sql.api.SqlFunction;
import com.qualara.ae.sql.api.SqlQuery;
import com.qualara.ae.sql.api.Table;
import com.qualara.ae.sql.condition.StringCondition;
import com.qualara.ae.sql.context.SqlRenderContext;
import com.qualara.ae.transform.sql.SqlMessages;
import com.qualara.ae.transform.sql.SqlPushBack;
import com.qualara.ae.transform.sql.SqlPushBackGenerator;
import com.qualara.ae.transform.sql.utils.SqlUtils;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.exceptions.PushBackGenerationException;
import com.qualara.pushback.generators.Distinct;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocMsg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.Level;

/**
 * Pushback implementation of distinct() transform over SQL
 */
public class SqlDistinct extends SqlPushBackGenerator implements Distinct {
    private DistinctFieldsConf distinctFieldsConf;
    private String distinctModeConf;
	
	public SqlDistinct() {
		super("distinct");
	}
	
    @Override
    public PushBackGenerator build() {
        return new SqlDistinct();
    }
	
	@Override
	public void init(DistinctFieldsConf conf, String modeConf) {
        this.distinctFieldsConf = conf;
        this.distinctModeConf = modeConf;		
	}
	
	@Override
	protected SqlPushBack generateSqlPushBack(SqlPushBackGenerator previous, SqlPushBack pPushBack) {
        pPushBack = super.generateSqlPushBack(previous, pPushBack);
        SqlQuery pQuery = (SqlQuery)pPushBack.getQuery().copy();
        
        String dbType = SqlUtils.getDBType(pPushBack);
        // Any database type string containing "mysql" fails before any query is built.
        if (dbType.contains("mysql")) {
            throw new PushBackGenerationException(new LocMsg(SqlMessages.CONVVERT_FAILURE, 
        	        new Object[] {"distinct() is not supported by " + dbType}));
        }
        
        List<String> keyFields = distinctFieldsConf.getGroupByFieldInfo();
        List<Tuple2<String, Boolean>> sortFields = distinctFieldsConf.getSecondarySortFieldInfo();
        final String mode = distinctModeConf;

        List<Selectable> keyColumns = new ArrayList<Selectable>();
        for (Iterator<String> itr = keyFields.iterator(); itr.hasNext();) {
            String name = itr.next();
        	// Field names are adapted to the database type before lookup. Names with no matching
        	// selection are skipped, so an unknown key field narrows the partition instead of
        	// raising an error.
        	Selectable sel = pQuery.getSelection(SqlQuirks.getName(dbType, name));
        	if (sel != null) {
        	    keyColumns.add(sel);
        	} 
        }
        
        final List<Tuple2<Selectable, Boolean>> sortColumns = new ArrayList<Tuple2<Selectable, Boolean>>();
        for (Iterator<Tuple2<String, Boolean>> itr = sortFields.iterator(); itr.hasNext();) {
        	Tuple2<String, Boolean> tp = itr.next();
        	String name = tp._1();
        	Boolean descending = tp._2();
        	Selectable sel = pQuery.getSelection(SqlQuirks.getName(dbType, name));
        	if (sel != null) {
        		sortColumns.add(new Tuple2<Selectable, Boolean>(sel, descending));
        	} 
        }
        
        // Captured by the anonymous function below, which renders later, when the query is turned
        // into SQL.
        final String dbTypeCopy = dbType; 
        // toSql is overridden so rendering emits the window expression directly from keyColumns
        // and sortColumns. For keys a and b, sorted by c descending, it yields ROW_NUMBER() OVER (
        // PARTITION BY a, b ORDER BY c DESC ) AS ROW_NUMBER, with each column written by its own
        // toSqlWithoutAlias.
        SqlFunction rowNumberOver = new SqlFunction("ROW_NUMBER_OVER", "ROW_NUMBER", new Matchable[0]) {
        	@Override
			public void toSql(SqlRenderContext context) {
        		context.append(" ROW_NUMBER() OVER ( PARTITION BY ");
        		for(int i=0;i<keyColumns.size();i++) {
        			if (i > 0) {
        				context.append(", ");
        			}
        			keyColumns.get(i).toSqlWithoutAlias(context); 
        		}
            	int sLen = sortColumns.size();
            	context.append(" ORDER BY ");
            	if (sLen > 0) {	
                	for(int j=0;j<sLen;j++) {
                		if (j > 0) {
                			context.append(", ");
                		}
                		sortColumns.get(j)._1().toSqlWithoutAlias(context);
                		if (sortColumns.get(j)._2().booleanValue()) {
                			context.append(" DESC");
                		} else {
                			context.append(" ASC");
                		}
                	}
            	} else {
            		// Without sort columns, order by the first key column.
            		if (keyColumns.get(0) instanceof Column) {
                		// quote the column name, which may contain special characters
                		Column aCol = (Column) keyColumns.get(0);
                		// For quotable database types the fallback ORDER BY column is written as
                		// alias."name"; otherwise the name is appended unquoted after the table
                		// alias.
                		if (SqlQuirks.isQuotable(dbTypeCopy)) {
            				context.append(aCol.getTable().getAlias()).append(".").append("\"").append(aCol.getName()).append("\"");
                		} else {
                			context.append(aCol.getTable().getAlias()).append(".").append(aCol.getName());	
                		}
            		} else {
            			keyColumns.get(0).toSqlWithoutAlias(context);
            		}
                	context.append(" ");
            	}
                context.append(" )");
                if (SqlQuirks.isQuotable(dbTypeCopy)) {
                	context.append(" AS ").append("\"").append("ROW_NUMBER").append("\"");
                } else {
                	context.append(" AS ").append(SqlQuirks.quotateStringForDBType(dbTypeCopy, "ROW_NUMBER"));
                }
        	}
        };

        pQuery.addSelection(rowNumberOver);
        
        // The modified copy becomes the outer query's source. Its alias names the Table that every
        // outer column is qualified with.
        SqlQuery queryRet = new SqlQuery();
        queryRet.addTableLike(pQuery);
        final Table table = new Table(pQuery.getAlias(), dbType);
        // This iterates the uncopied query, so the outer query selects each original column by its
        // alias and never exposes ROW_NUMBER.
        for (Iterator<Selectable> selItr = ((SqlQuery)pPushBack.getQuery()).getSelection().iterator(); selItr.hasNext();) {
        	queryRet.addSelection(new Column(table, selItr.next().getAlias()));
        }

        // The mode is tested only when the condition is rendered. An unrecognised mode logs a
        // warning and throws PushBackGenerationException at render time, not during generation.
        StringCondition cdtRowFirst = new StringCondition("") {
        	@Override
            public void toSql(SqlRenderContext context) {
        		Column c = new Column(table, "ROW_NUMBER");
            	context.append(" (");
        	    c.toSqlWithoutAlias(context);
                if (mode.equals("includeFirst")) {
            	    context.append("=1) ");
                } else if (mode.equals("discardFirst")) {
            	    context.append(">1) ");
                } else {
                    LocMsg locMsg = new LocMsg(SqlMessages.CONVVERT_FAILURE, 
                        new Object[] {"mode is invalid."});
                    if (log.isEnabled(Level.WARN)) {
                        log.warn(locMsg.getLocalizedMessage(Locale.US));
                    }
                    throw new PushBackGenerationException(locMsg);
                } 
        	}        	
        };
        queryRet.addCondition(cdtRowFirst);
        
        // The output columns match the input, so the input's database info and data model are
        // passed on unchanged. The result is also kept in the inherited sqlPushBack field.
        sqlPushBack = new SqlPushBack("distinct", pPushBack.getDatabaseInfo(), queryRet, pPushBack.getDataModel());
        return sqlPushBack;
    }
}
