/*
 * Collects the parts of a SELECT statement in lists and renders them in clause order into a
 * SqlRenderContext. The add methods only append; toSql then walks the lists and writes a clause
 * only when its list has items. The FROM list mixes Table objects and nested SqlQuery objects, and
 * the nested queries are rendered recursively in parentheses under their alias. copy gives a
 * shallow copy whose lists can change independently, and destroy empties the lists.
 */
package com.qualara.ae.sql.api;

import com.qualara.ae.sql.Selectable;
import com.qualara.ae.sql.condition.StringCondition;
import com.qualara.ae.sql.context.SqlRender;
import com.qualara.ae.sql.context.SqlRenderContext;
import com.qualara.ae.sql.utils.SqlQuirks;
import com.qualara.ae.sql.utils.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT statement: select list, FROM (tables and sub-queries), WHERE, GROUP BY, HAVING,
 * ORDER BY and a closing row limit.
 */
public class SqlQuery implements SqlStatement, SqlRender {

    /**
     * Alias under which this query appears when it is placed in another query's FROM list.
     */
    protected String sqlQueryAlias;
    protected List<Selectable> selection = new ArrayList<Selectable>();
    protected List<SqlRender> condition = new ArrayList<SqlRender>();
    protected List<SqlRender> groupby = new ArrayList<SqlRender>();
    protected List<SqlRender> having = new ArrayList<SqlRender>();
    protected List<Order> order = new ArrayList<Order>();
    /** Text written after the ORDER BY list (or as the only ORDER BY item), e.g. a random order. */
    protected SqlRender orderSelect;
    /** Text written at the end, e.g. LIMIT n. */
    protected SqlRender fetchSelection;
    /** Written first in the select list, e.g. TOP 100 PERCENT. */
    protected Selectable topSelection;
    protected boolean distinct;
    /** Tables (Table) and sub-queries (SqlQuery) of the FROM clause. */
    protected List<Object> from = new ArrayList<Object>();

    public SqlQuery() {
    }

    /**
     * Records the column name on the table, then appends a Column item. The table joins FROM only
     * once; since Table does not override equals, contains compares by identity.
     */
    public void addColumn(Table table, String name, String alias) {
        table.addColumn(name);
        if (!from.contains(table)) {
            from.add(table);
        }
        addSelection(new Column(table, name, alias));
    }

    public void addSelection(Selectable selectable) {
        selection.add(selectable);
    }

    public List<Selectable> getSelection() {
        return selection;
    }

    /**
     * Returns the first item whose alias equals the given one, or null. A null alias never
     * matches, not even items without an alias.
     */
    public Selectable getSelection(String alias) {
        for (Selectable sel : selection) {
            if (alias != null && alias.equals(sel.getAlias())) {
                return sel;
            }
        }
        return null;
    }

    /**
     * Replacing in place keeps the item's position in the select list. When old is absent, the
     * replacement is appended at the end instead.
     */
    public void updateSelection(Selectable old, Selectable replacement) {
        int pos = selection.indexOf(old);
        if (pos >= 0) {
            selection.set(pos, replacement);
        } else {
            selection.add(replacement);
        }
    }

    public Selectable getTopSelectable() {
        return topSelection;
    }

    public void setTopSelection(Selectable top) {
        this.topSelection = top;
    }

    public void addCondition(SqlRender cond) {
        condition.add(cond);
    }

    public void addCondition(StringCondition cond) {
        condition.add(cond);
    }

    public void addHaving(SqlRender cond) {
        having.add(cond);
    }

    /**
     * These getters return the live lists, so a caller's changes show up in the rendered SQL.
     */
    public List<SqlRender> getGroupby() {
        return groupby;
    }

    public List<SqlRender> getCondition() {
        return condition;
    }

    public void addOrder(Order o) {
        order.add(o);
    }

    public List<Order> getOrder() {
        return order;
    }

    /**
     * True when an order by the column or alias of that name is already there.
     */
    public boolean existOrder(String name) {
        // Matches an order item's alias or, for plain columns, its column name. With orders on
        // alias "total" and column "id", both existOrder("total") and existOrder("id") give true.
        // The name must be non-null.
        for (Order o : order) {
            Selectable col = o.getColumn();
            if (name.equals(col.getAlias()) || (col instanceof Column && name.equals(((Column) col).getName()))) {
                return true;
            }
        }
        return false;
    }

    public void setOrderSelect(SqlRender orderSelect) {
        this.orderSelect = orderSelect;
    }

    public SqlRender getFetchSelection() {
        return fetchSelection;
    }

    public void setFetchSelection(SqlRender fetchSelection) {
        this.fetchSelection = fetchSelection;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public boolean isDistinct() {
        return distinct;
    }

    /**
     * Uses the query as a sub-query of the FROM clause, known by its alias.
     */
    public void addTableLike(SqlQuery query) {
        // No duplicate check is made, and toSql writes the sub-query's alias after its closing
        // parenthesis.
        from.add(query);
    }

    /**
     * Appends without a duplicate check, unlike addColumn, so the same table added twice is listed
     * twice in FROM.
     */
    public void addTable(Table table) {
        from.add(table);
    }

    /**
     * The tables named in the FROM clause (not those inside sub-queries).
     */
    public List<Table> getAllTables() {
        List<Table> tables = new ArrayList<Table>();
        for (Object o : from) {
            if (o instanceof Table) {
                tables.add((Table) o);
            }
        }
        return tables;
    }

    public String getAlias() {
        return sqlQueryAlias;
    }

    public void setAlias(String alias) {
        this.sqlQueryAlias = alias;
    }

    @Override
    public String asSql() {
        return SqlUtils.toSql(this);
    }

    @Override
    public String toString() {
        return asSql();
    }

    @Override
    public void toSql(SqlRenderContext context) {
        // The leading space lets the statement follow other text, such as the "( " of an enclosing
        // FROM entry.
        context.append(" SELECT ");
        if (isDistinct()) {
            context.appendln("DISTINCT");
        }
        // The top item comes before the select list, followed by a comma only when other items
        // follow.
        if (topSelection != null) {
            topSelection.toSql(context);
            if (!selection.isEmpty()) {
                context.append(", ");
            }
        }
        appendIndentedList(context, selection, ",");
        context.append(" FROM ");
        boolean first = true;
        for (Object o : from) {
            if (!first) {
                context.append(", ");
            }
            first = false;
            if (o instanceof Table) {
                Table t = (Table) o;
                // Table names are quoted only for database types that SqlQuirks reports as
                // quotable; the alias follows after a space.
                String name = SqlQuirks.isQuotable(t.getDatabaseType()) ? SqlUtils.quotateTableName(t.getName()) : t.getName();
                context.append(name).append(" ").append(t.getAlias());
            } else {
                SqlQuery q = (SqlQuery) o;
                context.append("( ");
                q.toSql(context);
                context.append(" ) ").append(q.getAlias());
            }
        }
        // appendln puts exactly one space before each clause keyword and one after it.
        if (condition.size() > 0) {
            context.appendln("WHERE");
            appendIndentedList(context, condition, "AND");
        }
        if (groupby.size() > 0) {
            context.appendln("GROUP BY");
            appendIndentedList(context, groupby, ",");
        }
        if (having.size() > 0) {
            context.appendln("HAVING");
            appendIndentedList(context, having, "AND");
        }
        // orderSelect follows the ORDER BY list after a comma, or forms the whole ORDER BY when
        // there are no order items.
        if (order.size() > 0) {
            context.appendln("ORDER BY");
            appendIndentedList(context, order, ",");
            if (orderSelect != null) {
                context.append(", ");
                orderSelect.toSql(context);
            }
        } else if (orderSelect != null) {
            context.appendln("ORDER BY");
            orderSelect.toSql(context);
        }
        if (fetchSelection != null) {
            fetchSelection.toSql(context);
        }
    }

    /**
     * Renders the items with the separator between them (a word separator such as AND gets spaces).
     */
    protected void appendIndentedList(SqlRenderContext context, List<? extends SqlRender> items, String separator) {
        // A comma gets only a trailing space, while a word such as AND gets spaces on both sides.
        // Conditions a and b render as "a AND b", and columns x and y as "x, y".
        String sep = ",".equals(separator) ? ", " : " " + separator + " ";
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                context.append(sep);
            }
            items.get(i).toSql(context);
        }
    }

    @Override
    public SqlQuery copy() {
        SqlQuery query = new SqlQuery();
        copyTo(query);
        return query;
    }

    /**
     * Copies the lists (not their items) and the settings into the query given.
     */
    protected void copyTo(SqlQuery query) {
        // The lists are new, so adding to the copy leaves this query unchanged. The items
        // themselves, nested sub-queries in FROM included, are shared.
        query.sqlQueryAlias = sqlQueryAlias;
        query.selection = new ArrayList<Selectable>(selection);
        query.condition = new ArrayList<SqlRender>(condition);
        query.groupby = new ArrayList<SqlRender>(groupby);
        query.having = new ArrayList<SqlRender>(having);
        query.order = new ArrayList<Order>(order);
        query.orderSelect = orderSelect;
        query.fetchSelection = fetchSelection;
        query.topSelection = topSelection;
        query.distinct = distinct;
        query.from = new ArrayList<Object>(from);
    }

    @Override
    public void destroy() {
        // Only the lists are cleared; the alias, distinct flag, top item, order-select and fetch
        // settings remain.
        selection.clear();
        condition.clear();
        groupby.clear();
        having.clear();
        order.clear();
        from.clear();
    }
}
