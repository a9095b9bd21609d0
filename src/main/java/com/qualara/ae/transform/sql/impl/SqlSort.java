/*
 * Adds ORDER BY terms to a copy of the incoming query, one for each configured (name, flag) pair,
 * in configuration order. A name that is already ordered is skipped. Otherwise the name is matched
 * first against a column of each table in the query, then against the alias of a selected
 * expression, such as one added by SqlReclassifyField. Whenever an order is added and the query
 * has no top selectable yet, addTopPercentCondition is applied. Names matched nowhere are skipped,
 * and a query with no tables passes through with no orders added.
 */
package com.qualara.ae.transform.sql.impl;

import com.qualara.ae.sql.Selectable;
import com.qualara.ae.sql.api.Order;
import com.qualara.ae.sql.api.SqlQuery;
import com.qualara.ae.sql.api.Table;
import com.qualara.ae.transform.sql.SqlPushBack;
import com.qualara.ae.transform.sql.SqlPushBackGenerator;
import com.qualara.ae.transform.sql.utils.SqlUtils;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.generators.Sort;
import com.qualara.utilities.functional.Tuple2;

import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SqlSort extends SqlPushBackGenerator implements Sort {

    protected static final Logger log = LogManager.getLogger(SqlSort.class);
    private SortFieldsConf conf;

    public SqlSort() {
        super("sort");
    }

    public void init(SortFieldsConf conf){
        this.conf = conf;
    }

    @Override
    protected SqlPushBack generateSqlPushBack(SqlPushBackGenerator previous, SqlPushBack pPushBack) {
        pPushBack = super.generateSqlPushBack(previous, pPushBack);
        // Edits go to the copy, so the input push-back's query object is not changed here.
        SqlQuery pQuery = (SqlQuery) pPushBack.getQuery().copy();
        if (pQuery != null && pQuery.getAllTables().size() > 0) {
            List<Table> tables = pQuery.getAllTables();
            List<Tuple2<String, Boolean>> list = this.conf.getSortFieldInfo();
            String dbType = pPushBack.getDatabaseInfo().getProperty("db.databasetype");
            for (Tuple2<String,Boolean> tuple2 : list) {
                String name = tuple2._1();
                // Checking existing orders first keeps a name from getting a second ORDER BY term.
                boolean isFound = pQuery.existOrder(name);
                if (!isFound) {
                    // Tables are tried in query order, and the first table containing the column
                    // supplies it.
                    for (int i = 0; i < tables.size(); i++) {
                        if (tables.get(i).exist(tuple2._1())) {
                            pQuery.addOrder(new Order(tables.get(i).getColumn(tuple2._1()), tuple2._2(), isNullMax(dbType)));
                            // The top-percent condition is added at most once, because afterwards
                            // getTopSelectable is no longer checked as null here.
                            if (pQuery.getTopSelectable() == null) {
                                SqlUtils.addTopPercentCondition(pQuery, dbType);
                            }
                            isFound = true;
                            break;
                        }
                    }
                }
                if (!isFound) {
                    // The fallback to aliases catches computed columns that belong to no table.
                    List<Selectable> listSel = pQuery.getSelection();
                    for (Selectable selectable : listSel) {
                        if (name.equals(selectable.getAlias())) {
                            pQuery.addOrder(new Order(selectable, tuple2._2(), isNullMax(dbType)));
                            if (pQuery.getTopSelectable() == null) {
                                SqlUtils.addTopPercentCondition(pQuery, dbType);
                            }
                            isFound = true;
                            break;
                        }
                    }
                }
            }
        }
        this.sqlPushBack = new SqlPushBack("sort", pPushBack.getDatabaseInfo(), pQuery, pPushBack.getDataModel());

        return sqlPushBack;
    }

    public PushBackGenerator build() {
        return new SqlSort();
    }
    /**
     * Returns true for db2, oracle and postgresql ignoring case, for exactly "db2;flavor=dashdb",
     * and for "hive;flavor=impala" ignoring case. Any other type, for example "mysql", gives
     * false, and the result is passed to every Order built above.
     */
    private boolean isNullMax(String dbType) {
        if (log.isEnabled(Level.DEBUG)) {
            log.debug(">>db.databasetype:" + dbType);
        }
        return dbType.equalsIgnoreCase("db2") || dbType.equalsIgnoreCase("oracle") || dbType.equalsIgnoreCase("postgresql") || dbType.equals("db2;flavor=dashdb") || dbType.equalsIgnoreCase("hive;flavor=impala");
    }

}
