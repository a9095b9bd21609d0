/*
 * Adds a ranking column computed by a window function, and supports only database types containing
 * "hive". makeQuery first either copies the previous query or wraps it as a derived table,
 * depending on whether any of its selections is something other than a plain column. The added
 * selection's getExpr builds rank(), dense_rank() or row_number() OVER (PARTITION BY group fields
 * ORDER BY sort fields) from RankConf each time it is called. outDataModel extends the first input
 * data model with an integer, continuous input field named after the configured output field. init
 * must set the configuration before generation.
 */
package com.qualara.ae.transform.sql.impl;

import com.qualara.ae.helpers.db.SqlQuirks;
import com.qualara.ae.sql.Matchable;
import com.qualara.ae.sql.Selectable;
import com.qualara.ae.sql.api.Column;
import com.qualara.ae.sql.api.SqlFunction;
import com.qualara.ae.sql.api.SqlQuery;
import com.qualara.ae.sql.api.Table;
import com.qualara.ae.sql.context.SqlRenderContext;
import com.qualara.ae.sql.expr.Expr;
import com.qualara.ae.transform.sql.SqlMessages;
import com.qualara.ae.transform.sql.SqlPushBack;
import com.qualara.ae.transform.sql.SqlPushBackGenerator;
import com.qualara.ae.transform.sql.utils.SqlUtils;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Role;
import com.qualara.datamodel.Storage;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.exceptions.PushBackGenerationException;
import com.qualara.pushback.generators.Rank;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocMsg;

import java.util.Collections;

/**
 * Pushback implementation of rank() transform over SQL
 */
public class SqlRank extends SqlPushBackGenerator implements Rank {
    private RankConf conf;

    public SqlRank() {
        super("rank");
    }
    
    @Override
    public PushBackGenerator build() {
        return new SqlRank();
    }

    @Override
    public void init(RankConf conf) {
        this.conf = conf;
    }
    
    @Override
    protected SqlPushBack generateSqlPushBack(SqlPushBackGenerator previous, SqlPushBack pPushBack) {
        pPushBack = super.generateSqlPushBack(previous, pPushBack);
        // Not copied here, because makeQuery returns either a copy or a new query that wraps a
        // copy.
        SqlQuery pQuery = (SqlQuery)pPushBack.getQuery();
       
        String dbType = SqlUtils.getDBType(pPushBack);
        // Any database type without "hive" in its name is rejected.
        if (!dbType.contains("hive")) {
            throw new PushBackGenerationException(new LocMsg(SqlMessages.CONVVERT_FAILURE, 
                    new Object[] {"rank() is not supported by " + dbType}));
        }
 
        final SqlQuery query  = makeQuery(pQuery, dbType);
    
        final String dbTypeCopy = dbType;
        // The selection is named after the configured output field, and its SQL text comes from
        // the overridden getExpr below.
        query.addSelection(new SqlFunction("RANK", conf.getOutField(), new Matchable[0]) {
            @Override
            public String getExpr() {
                SqlRenderContext context = new SqlRenderContext(null);

                // Stays rank() when the mode matches none of the cases.
                String func = "rank()";
                
                switch (conf.getMode()) {
                case RANK:
                    func = "rank()";
                    break;
                case DENSE:
                    func = "dense_rank()";
                    break;
                case NUMBER:
                    func = "row_number()";
                    break;
                default:
                    break;
                }

                // For mode DENSE, group-by [region] and order-by [(sales, true)], the text built
                // is " dense_rank() OVER ( PARTITION BY region ORDER BY sales DESC  )", with
                // columns rendered by toSqlWithoutAlias. With an empty group-by, no PARTITION BY
                // is written.
                context.append(" " + func + " OVER ( ");
                boolean first = true;
                for (String name : conf.getGroupBy()) {
                    if (!first) {
                        context.append(", ");
                    } else {
                        context.append("PARTITION BY ");
                    }
                    // Names are adapted to the database type and looked up in query, so in the
                    // wrapped case they resolve to outer columns that reference the sub-query.
                    Selectable sel = query.getSelection(
                            SqlQuirks.getName(dbTypeCopy, name));
                    sel.toSqlWithoutAlias(context);
                    first = false;
                }
                
                context.append(" ORDER BY ");
                first = true;
                for (Tuple2<String, Boolean> sortField : conf.getOrderBy()) {
                    if (!first) {
                        context.append(", ");
                    }
                    Selectable sel = query.getSelection(
                            SqlQuirks.getName(dbTypeCopy, sortField._1()));
                    sel.toSqlWithoutAlias(context);
                    if (sortField._2()) {
                        context.append(" DESC ");
                    } else {
                        context.append(" ASC ");
                    }
                    first = false;
                }
                context.append(" )");
                return context.toSql();
            }
        }.withDatabaseType(dbType));
        
        // Only the first data model of the input list is extended and used for the result.
        DataModel outDM = outDataModel(pPushBack.getDataModel().iterator().next());

        sqlPushBack = new SqlPushBack(
                "rank",
                pPushBack.getDatabaseInfo(), 
                query, 
                Collections.singletonList(outDM));
        
        return sqlPushBack;
    }
    
    /** The input's data model with the rank value added, as an integer, continuous input field. */
    @Override
    public DataModel outDataModel(DataModel in) {
        return in.withFields(new Field.Builder()
            .setName(conf.getOutField())
            .setStorage(Storage.INT)
            .setMeasure(Measure.CONTINUOUS)
            .setRole(Role.INPUT).build());
    }

    /**
     * When every selection is a plain Column, a copy is enough. Otherwise the query is wrapped so
     * the window function can refer to computed values by column name. The derived name is the
     * Column name, the SqlFunction column name, or the Expr alias, and it stays null for any other
     * kind of selection.
     */
    private SqlQuery makeQuery(SqlQuery from, String dbType) {
        if (!containsNotColumn(from)) {
            return from.copy();
        }
        SqlQuery query = new SqlQuery();
        query.addTableLike(from.copy());
        Table t = new Table(from.getAlias(), dbType);
        for (Selectable sel : from.getSelection()) {
            // use column to refer the selected facts in the sub-query.
            String name = null;
            if (sel instanceof Column) {
                name = ((Column) sel).getName();
            } else if (sel instanceof SqlFunction) {
                name = ((SqlFunction) sel).getColumnName();
            } else if (sel instanceof Expr) {
                name = ((Expr) sel).getAlias();
            }
            // The same name serves as both column name and alias, so the outer query keeps the
            // inner output names.
            query.addSelection(new Column(t, name, name));
        }
        return query;
    }
    
    /**
     * True as soon as one selection is not a Column; an empty selection gives false, so makeQuery
     * copies.
     */
    private boolean containsNotColumn(SqlQuery query) {
        for (Selectable sel : query.getSelection()) {
            if (!(sel instanceof Column)) {
                return true;
            }
        }
        return false;
    }
}
