/*
 * Turns a record-filter predicate into a WHERE or HAVING condition on a copy of the previous
 * pushback's query. The predicate is taken from the dependency set, as the body of a lambda nested
 * in a lambda inside a value declaration, and converted to SQL text by SqlUtils.aslExpToSqlExp.
 * Any conversion error is logged as a warning and rethrown as PushBackGenerationException. An
 * empty or "NULL" conversion becomes 1=2, so no rows pass. init must supply the dependencies
 * first; its randomSeed argument is not stored.
 */
package com.qualara.ae.transform.sql.impl;

import com.qualara.ae.asl.compiler.terms.Lambda;
import com.qualara.ae.asl.compiler.terms.Nothing;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.terms.ValueDecl;
import com.qualara.ae.sql.api.SqlQuery;
import com.qualara.ae.sql.condition.StringCondition;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.ae.transform.sql.SqlMessages;
import com.qualara.ae.transform.sql.SqlPushBack;
import com.qualara.ae.transform.sql.SqlPushBackGenerator;
import com.qualara.ae.transform.sql.utils.SqlUtils;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.exceptions.PushBackGenerationException;
import com.qualara.pushback.generators.FilterRecords;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.strings.StringUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.apache.logging.log4j.Level;

public class SqlFilterRecords extends SqlPushBackGenerator implements FilterRecords {
    private Set<Term> dependencies;

    public SqlFilterRecords() {
        super("filterRecords");
    }

    @Override
    public PushBackGenerator build() {
        return new SqlFilterRecords();
    }

    @Override
    public void init(Set<Term> dependencies, Integer randomSeed) {
        this.dependencies = dependencies;
    }

    @Override
    protected SqlPushBack generateSqlPushBack(SqlPushBackGenerator previous, SqlPushBack pPushBack) {
    	
        pPushBack = super.generateSqlPushBack(previous, pPushBack);
        // The condition is added to a copy, so the previous pushback's query keeps no filter.
        SqlQuery sqlQuery = (SqlQuery)pPushBack.getQuery().copy();
        
        Term lambda = getLambdaFromDependencies(dependencies);
        String dbtype = SqlUtils.getDBType(pPushBack);
        String sqlExpr = null;
            
        try {
	        if (lambda != null  &&  !lambda.equals(new Nothing())) {
	        	sqlExpr = SqlUtils.aslExpToSqlExp(lambda, sqlQuery, dbtype, pPushBack.getDataModel());
	        }
        } catch (SqlFunctionException e) {
            LocMsg locMsg = new LocMsg(SqlMessages.CANNOT_CONVVERT, 
                    new Object[] {lambda});
            if (log.isEnabled(Level.WARN)) {
                log.warn(locMsg.getLocalizedMessage(Locale.US));
            }
            throw new PushBackGenerationException(locMsg);
        } catch (Exception e) {
            LocMsg locMsg = new LocMsg(SqlMessages.CANNOT_CONVVERT, 
                    new Object[] {lambda});
            if (log.isEnabled(Level.WARN)) {
                log.warn(locMsg.getLocalizedMessage(Locale.US));
            }
            throw new PushBackGenerationException(locMsg);
        }
        if (StringUtils.isEmpty(sqlExpr) || (sqlExpr.equals("NULL"))) {
            sqlExpr = "1=2";
        }

        // A grouped query gets the predicate in HAVING so it applies to the grouped rows; an
        // ungrouped one gets it in WHERE.
        if (sqlQuery.getGroupby().size() > 0) {
            sqlQuery.addHaving(new StringCondition(sqlExpr));
        } else {
            sqlQuery.addCondition(new StringCondition(sqlExpr));
        }

        sqlPushBack = new SqlPushBack(
                "filterRecords", pPushBack.getDatabaseInfo(), sqlQuery, pPushBack.getDataModel());
        
        return sqlPushBack;
    }

    /**
     * Returns the body of the inner lambda from the first ValueDecl, in the set's iteration order,
     * whose expression is a Lambda whose body is another Lambda. For ValueDecl(x -> y -> body) it
     * returns body. Terms of other shapes are skipped, and null is returned when none match.
     */
    private Term getLambdaFromDependencies(Set<Term> dependencies) {
    	Term lambda = null;
    	
    	for (Iterator<Term> ite = dependencies.iterator(); ite.hasNext();) {
    		Term term = ite.next();
    		if (term instanceof ValueDecl) {
    			term = ((ValueDecl) term).getExpression();
    			if (term instanceof Lambda) {
    				term = ((Lambda) term).getExpression();
    				if (term instanceof Lambda) {
    					return ((Lambda) term).getExpression();
    				}
    			}
    		}
    	}
    	
    	return lambda;
    }

}
