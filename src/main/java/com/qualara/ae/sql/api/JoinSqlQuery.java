package com.qualara.ae.sql.api;

import com.qualara.ae.sql.context.SqlRenderContext;
import com.qualara.pushback.generators.Join;
import com.qualara.utilities.functional.Tuple2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class to create a JOIN sql query for a select statement, joining several sub-queries to one another.
 * 
 *
 */
public class JoinSqlQuery extends SqlQuery {

    /**
     * The SQl join operation.
     */
    private SqlJoinType sqlJoinType;

    /**
     * List of sql queries which will be participate in the join query.
     */
    private Map<String, SqlQuery> queryMap = new LinkedHashMap<String, SqlQuery>();
    
    /**
     * Each pair becomes one ON predicate for the sub-query that first brings both of its data
     * sources into the join.
     */
    private Iterable<Tuple2<Join.MatchField, Join.MatchField>> match = null;
    
    private String dbtype;
    
    /**
     * Join operators used to indicate that two tables should be joined in a particular way.
     */
    public enum SqlJoinType {
        INNER(" INNER JOIN "), OUTER(" FULL JOIN "), LEFT(" LEFT JOIN "), RIGHT(" RIGHT JOIN ");

        private final String type;

        private SqlJoinType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }

    }

    /**
     * Parameterized constructor for creating a JoinSqlQuery
     * 
     * @param sqlJoinType : Is the sql JoinSqlQuery type. For e.g - LEFT,INNER,OUTER,RIGHT.
     * @param queryMap : Queries which will be participate in the join, keyed by alias.
     * @param match : Pairs of fields the joined queries are matched on.
     * @param dbtype : The database type.
     */
    public JoinSqlQuery(SqlJoinType sqlJoinType, Map<String, SqlQuery> queryMap, Iterable<Tuple2<Join.MatchField, Join.MatchField>> match,String dbtype) {
        this.sqlJoinType = sqlJoinType;
        // The caller's map is copied into a LinkedHashMap. The FROM order follows the caller map's
        // iteration order, and its first entry is the leftmost sub-query.
        this.queryMap.putAll(queryMap);
        this.match = match;
        // match must be non-empty or next() throws NoSuchElementException. The alias comes from
        // the data source of the first pair's left field.
        this.sqlQueryAlias = match.iterator().next()._1().getDataSource();
        this.dbtype = dbtype;
        
    }

    /**
     * Renders the sql join query as string.
     */
    @Override
    public void toSql(SqlRenderContext context) {
        // Each sub-query is wrapped in parentheses and aliased by its map key, and all of them are
        // joined with the single join type.
        context.append(" SELECT ");
        	boolean isDistinct = isDistinct();
        	if(isDistinct){
        		context.appendln(" DISTINCT ");
        	}
           appendIndentedList(context, selection, ",");
        context.append(" FROM ");
        Set<String> keys = queryMap.keySet();
        Iterator<String> it = keys.iterator();
        List<String> joinedTables = new ArrayList<String>();
        boolean isFirst = true;
        while(it.hasNext()){
        	// The first sub-query gets no join keyword and no ON clause.
        	if (!isFirst) {
                context.append(sqlJoinType.toString());
            }
        	context.append(" ( ");
        	String key = it.next();
        	final SqlQuery later = this.queryMap.get(key);
        	later.toSql(context);
        	context.append(" ) ").append(key);
        	if (!isFirst) {
        		// Conditions for this sub-query may refer only to itself and to sub-queries
        		// already written before it.
        		generateJoinCondition(context, joinedTables, key);
        	}
        	joinedTables.add(key);
        	isFirst = false;
        }
        if(condition.size() > 0){
            context.appendln("WHERE");
            appendIndentedList(context,condition,"AND");
        }
        if(groupby.size() > 0)
        {
            context.appendln("GROUP BY");
            appendIndentedList(context, groupby, ",");
        }
       
        if(having.size() > 0)
        {
            context.appendln("HAVING");
            appendIndentedList(context, having, "AND");
        }
        if(order.size() > 0)
        {
            context.appendln("ORDER BY");
            appendIndentedList(context, order, ",");
            if(orderSelect != null)
            {
                orderSelect.toSql(context);
            }
        } else if(orderSelect != null) {
        	   context.appendln("ORDER BY");
        	   orderSelect.toSql(context);
        }
        if(fetchSelection != null) {
            fetchSelection.toSql(context);
        }
    }

    /**
     * Example: with A, B and C joined in that order and pairs (A.id,B.id) and (B.k,C.k), adding C
     * writes ON (B."k" = C."k" ). The A-B pair is not repeated, because neither of its sides is C.
     */
    private void generateJoinCondition(SqlRenderContext context, List<String> joinedTables, String tableName) {
    	boolean isFirst = true;
    	//Go over the list of joined tables
    	for(String item : joinedTables){
    		//Go over all matched conditions
    		for(Tuple2<Join.MatchField, Join.MatchField> pair : this.match){
    			//Check if the condition  for the dataset is valid
    			if(this.isValidMatch(pair)){
    				Join.MatchField first = pair._1();
    				Join.MatchField second = pair._2();
    				//Check if the condition matches the datasets either in the first member or in the second member of the tuple
    				boolean isFoundOnFirst = first.getDataSource().equals(item) || first.getDataSource().equals(tableName);
    				boolean isFoundOnSecond = second.getDataSource().equals(item) || second.getDataSource().equals(tableName);
    				if(isFoundOnFirst && isFoundOnSecond){
    					//If we are in the first condition, we need to open the parenthesis
    					if(isFirst == true){
    						// The parenthesis opens at the first matching pair only and is closed
    						// below only if something was written. With no matching pair, no ON
    						// clause appears.
    						context.append(" ON (");
    					} else {
    						context.append(" AND ");
    					}
    					isFirst = false;
    					context.append(first.getDataSource()).append(".");
    	        		// Field names are double-quoted for every type except mysql, and data
    	        		// source aliases are never quoted.
    	        		if(!"mysql".equalsIgnoreCase(dbtype))
    	        			context.append("\"").append(first.getField()).append("\"");
    	        		else
    	        			context.append(first.getField());
    	        		context.append(" = ").
                                append(second.getDataSource()).append(".");
    	        		if(!"mysql".equalsIgnoreCase(dbtype))
    	        			context.append("\"").append(second.getField()).append("\"");
    	        		else
    	        			context.append(second.getField());
    				}
    			}
    		}
    	}
    	if(isFirst == false){
    		context.append(" ) ");
    	}
	}
    
    /**
     * A pair with any null or empty data source or field is skipped without error.
     */
    private boolean isValidMatch(Tuple2<Join.MatchField, Join.MatchField> pair){
    	Join.MatchField first = pair._1();
    	Join.MatchField second = pair._2();
    	return first.getDataSource() != null && first.getDataSource().length() > 0 &&
    			first.getField() != null && first.getField().length() > 0 &&
    			second.getDataSource() != null && second.getDataSource().length() > 0 &&
    			second.getField() != null && second.getField().length() > 0;
    }

    @Override
    public JoinSqlQuery copy() {
        // The copy gets its own copies of the sub-queries and shares only the match pairs, so
        // destroying either query leaves the sub-queries of the other intact.
        Map<String, SqlQuery> copiedMap = new LinkedHashMap<String, SqlQuery>();
        for (Map.Entry<String, SqlQuery> entry : queryMap.entrySet()) {
            SqlQuery sub = entry.getValue();
            copiedMap.put(entry.getKey(), sub != null ? sub.copy() : null);
        }
        JoinSqlQuery query= new JoinSqlQuery(sqlJoinType, copiedMap, match,dbtype);
        super.copyTo(query);
        return query;
    }

    /**
     * After this, queryMap is null, and toSql or copy would throw NullPointerException.
     */
    @Override
    public void destroy() {
        this.sqlJoinType = null;
        for(Iterator<SqlQuery> it=queryMap.values().iterator();it.hasNext(); ){
        	SqlQuery sqlQuery=it.next();
			if(sqlQuery!=null){
			    sqlQuery.destroy();
			}
        }
        queryMap.clear();
        queryMap = null;
        this.match = null;
       
      }

    
   
}
