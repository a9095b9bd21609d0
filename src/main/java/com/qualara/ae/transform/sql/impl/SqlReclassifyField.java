/*
 * Turns each queued field definition into a SQL select expression and folds it into a copy of the
 * incoming query, replacing the column with the same alias or adding a new one, while keeping the
 * data model in step. init queues one (field, dependencies) pair per call, and assimilate appends
 * another instance's queue so a single pass can handle several fields. generateSqlPushBack walks
 * the queue in order: it extracts each expression term with getLambdaFromDependencies, converts it
 * with SqlUtils.aslExpToSqlExp, then updates the first data model through updateDataModels. On a
 * failure it stores the partial result in pPushBack and reports how many fields were already
 * applied.
 */
package com.qualara.ae.transform.sql.impl;

import com.qualara.ae.asl.compiler.terms.Lambda;
import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.asl.compiler.terms.Tuple;
import com.qualara.ae.asl.compiler.terms.ValueDecl;
import com.qualara.ae.asl.compiler.types.CharType;
import com.qualara.ae.asl.compiler.types.DateType;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.compiler.types.NumberType;
import com.qualara.ae.asl.compiler.types.RealType;
import com.qualara.ae.asl.compiler.types.RecordType;
import com.qualara.ae.asl.compiler.types.StringType;
import com.qualara.ae.asl.compiler.types.TimeType;
import com.qualara.ae.asl.compiler.types.TimestampType;
import com.qualara.ae.asl.compiler.types.Type;
import com.qualara.ae.helpers.db.SqlQuirks;
import com.qualara.ae.sql.Selectable;
import com.qualara.ae.sql.api.SqlQuery;
import com.qualara.ae.sql.context.SqlRenderContext;
import com.qualara.ae.sql.expr.Expr;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.ae.transform.sql.SqlMessages;
import com.qualara.ae.transform.sql.SqlPushBack;
import com.qualara.ae.transform.sql.SqlPushBackGenerator;
import com.qualara.ae.transform.sql.utils.SqlUtils;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Role;
import com.qualara.datamodel.Storage;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.exceptions.PartialAssimilatedGenerationException;
import com.qualara.pushback.exceptions.PushBackGenerationException;
import com.qualara.pushback.generators.ReclassifyField;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocMsg;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.logging.log4j.Level;

public class SqlReclassifyField extends SqlPushBackGenerator implements ReclassifyField {

    /**
     * Queue of (target field, dependency terms) pairs, processed in insertion order. Entries with
     * the same name stay separate, so a later entry replaces the selection that an earlier one
     * added.
     */
    private List<Tuple2<RecordType.FieldType, Set<Term>>> funcs = new LinkedList<Tuple2<RecordType.FieldType, Set<Term>>>();

    public SqlReclassifyField() {
        super("reclassifyField");
    }

    /**
     * Returns a fresh instance with its own empty queue, so no queued fields are shared with this
     * one.
     */
    public PushBackGenerator build() {
        return new SqlReclassifyField();
    }

    /**
     * Only the field and its dependencies are stored; randomSeed is not used here.
     */
    public void init(RecordType.FieldType newField, Integer randomSeed, Set<Term> dependencies) {
        this.funcs.add(new Tuple2(newField, dependencies));
    }

    @Override
    protected SqlPushBack generateSqlPushBack(SqlPushBackGenerator previous, SqlPushBack pPushBack) {
        // The parent's result becomes the base, and all edits below go to the query object
        // returned by copy() rather than to pPushBack's own query.
        pPushBack = super.generateSqlPushBack(previous, pPushBack);
        String dbtype = SqlUtils.getDBType(pPushBack);
        SqlQuery pQuery = (SqlQuery) pPushBack.getQuery().copy();
        Collection<DataModel> dataModels = pPushBack.getDataModel();
        // Counts the fields fully applied before a failure. For example, with three queued fields
        // where the second fails, count is 1 when the partial exception is thrown.
        int count = 0;
        boolean failed = false;
        try {
            for (final Tuple2<RecordType.FieldType, Set<Term>> func : this.funcs) {
                final String newFieldName = func._1().getName();
                Type newFieldType = func._1().getType();
                // Null when no dependency has the ValueDecl/Lambda/Lambda/Tuple shape.
                Term lambda = getLambdaFromDependencies(func._2());
                boolean bIsReplace = false;
                try {
                    final String sql = SqlUtils.aslExpToSqlExp(lambda, pQuery, dbtype, dataModels);
                    Selectable selection = pQuery.getSelection(newFieldName);
                    // Renders the converted SQL as is without an alias, and as "sql AS alias"
                    // otherwise. The alias is double-quoted only when SqlQuirks reports the
                    // database type as quotable, giving for example a+b AS "Total" or a+b AS
                    // Total. getAlias returns the field name so that later lookups by alias find
                    // this column.
                    Selectable newSelection = new Expr() {

                        @Override
                        public void toSqlWithoutAlias(SqlRenderContext context) {
                            context.append(sql);
                        }

                        public void toSql(SqlRenderContext context) {
                            if (SqlQuirks.isQuotable(dbtype)) {
                                context.append(sql).append(" AS ").append("\"").append(newFieldName).append("\"");
                            } else {
                                context.append(sql).append(" AS ").append(newFieldName);
                            }
                        }

                        public String getAlias() {
                            return newFieldName;
                        }

                        @Override
                        public String getExpr() {
                            return sql;
                        }
                    };
                    // A selection found under the same name is swapped in place, keeping its
                    // position; otherwise the new expression is appended. bIsReplace tells the
                    // data-model update whether to swap a field or append one.
                    if (selection != null) {
                        //update exsisted field
                        pQuery.updateSelection(selection, newSelection);
                        bIsReplace = true;
                    } else {
                        //add new field
                        pQuery.addSelection(newSelection);
                    }
                    // Index 0 means only the first data model in iteration order receives the
                    // field, and every other model is copied unchanged.
                    dataModels = updateDataModels(dataModels, 0, newFieldName, newFieldType, bIsReplace);
                    count++;
                } catch (SqlFunctionException e) {
                    failed = true;
                    LocMsg locMsg = new LocMsg(SqlMessages.CONVVERT_FAILURE, e.getLocalizedMessage());
                    if (log.isEnabled(Level.WARN)) {
                        log.warn(locMsg.getLocalizedMessage(Locale.US));
                    }
                    // funcs.size() includes entries merged in by assimilate. With more than one
                    // entry the caller gets a partial exception carrying count; with a single
                    // entry it gets a plain generation exception.
                    throw funcs.size() > 1 ? new PartialAssimilatedGenerationException(locMsg, count) : new PushBackGenerationException(locMsg);
                } catch (Exception e) {
                    failed = true;
                    LocMsg locMsg = new LocMsg(SqlMessages.CANNOT_CONVVERT, newFieldName);
                    if (log.isEnabled(Level.WARN)) {
                        log.warn(locMsg.getLocalizedMessage(Locale.US));
                    }
                    throw funcs.size() > 1 ? new PartialAssimilatedGenerationException(locMsg, count) : new PushBackGenerationException(locMsg);
                } finally {
                    // This block runs on both success and failure. Only after a failure does it
                    // store a push-back holding the query and data models as they stood when the
                    // failure happened, before the exception propagates.
                    if (failed) {
                        this.pPushBack = new SqlPushBack("reclassifyField", pPushBack.getDatabaseInfo(), pQuery, dataModels);
                    }
                }
            }
            if (log.isEnabled(Level.DEBUG)) {
                log.debug("sql reclassify, updated datamodel: " + dataModels.toString());
            }
            // This is reached only when every queued field converted, and it stores the result and
            // returns it.
            this.sqlPushBack = new SqlPushBack("reclassifyField", pPushBack.getDatabaseInfo(), pQuery, dataModels);
            return sqlPushBack;
        } catch (Throwable t) {
            // Passes the original throwable on unchanged, checked or not, without wrapping it.
            throw rethrow(t);
        }
    }

    /**
     * Scans the dependencies in set iteration order and returns member 1 of the tuple found in the
     * first ValueDecl whose expression is a lambda wrapping a lambda whose body is a Tuple.
     * Dependencies without that shape are skipped, and the result is null if none match.
     */
    private Term getLambdaFromDependencies(Set<Term> dependencies) {
        Term lambda = null;
        for (Term term : dependencies) {
            if (term instanceof ValueDecl) {
                term = ((ValueDecl) term).getExpression();
                if (term instanceof Lambda) {
                    term = ((Lambda) term).getExpression();
                    if (term instanceof Lambda) {
                        term = ((Lambda) term).getExpression();
                        if (term instanceof Tuple) {
                            return ((Tuple) term).getMembers()[1];
                        }
                    }
                }
            }
        }
        return lambda;
    }

    /**
     * Swaps the model at position index, counted in iteration order, and copies the rest. The
     * result keeps the order, so index 0 stays the same model for the next field.
     */
    private Collection<DataModel> updateDataModels(Collection<DataModel> inDataModels, int index, String fieldName, Type type, boolean bIsReplace) {

        // The LinkedHashSet keeps the input order; as with any Set, models equal to one already
        // added collapse into one.
        Set<DataModel> outDataModels = new LinkedHashSet<DataModel>();
        int i = 0;
        for (DataModel dm : inDataModels) {
            if (i == index) {
                if (bIsReplace) {
                    outDataModels.add(updateDataModelReplace(dm, fieldName, type));
                } else {
                    outDataModels.add(updateDataModel(dm, fieldName, type));
                }
            } else {
                outDataModels.add(dm);
            }
            i++;
        }
        return outDataModels;
    }

    /**
     * The data model of the output for input of the data model given: each field replaced where
     * the input has one of its name, else added.
     */
    @Override
    public DataModel outDataModel(DataModel dm) {
        for (Tuple2<RecordType.FieldType, Set<Term>> func : funcs) {
            String name = func._1().getName();
            // Each check runs against dm as already updated by earlier entries. So when two
            // entries share a name that the input lacks, the first adds the field and the second
            // replaces it.
            dm = dm.getFields().getField(name) != null ? updateDataModelReplace(dm, name, func._1().getType()) : updateDataModel(dm, name, func._1().getType());
        }
        return dm;
    }

    /**
     * Appends an INPUT field whose storage comes from typeToStorage. Measure is DISCRETE only for
     * STRING storage and CONTINUOUS for everything else, so for example IntType gives INT and
     * CONTINUOUS, and DateType gives DATE and CONTINUOUS.
     */
    private DataModel updateDataModel(DataModel dataModel, final String fieldName, final Type type) {
        return dataModel.withFields(new Field() {
            {
                this.name = fieldName;
                this.storage = typeToStorage(type);
                this.role = Role.INPUT;
                if (Storage.STRING != storage) {
                    this.measure = Measure.CONTINUOUS;
                } else {
                    this.measure = Measure.DISCRETE;
                }
            }
        });
    }

    /**
     * Builds a new model from an empty DataModel, copying the input's fields in order. Every field
     * whose name equals fieldName (case-sensitive) is swapped for the new definition, so its
     * position is kept. The result is built only from the input's fields.
     */
    private DataModel updateDataModelReplace(DataModel dataModel, final String fieldName, final Type type) {
        Field updatedField;
        updatedField = new Field() {
            {
                this.name = fieldName;
                this.storage = typeToStorage(type);
                this.role = Role.INPUT;
                if (Storage.STRING != storage) {
                    this.measure = Measure.CONTINUOUS;
                } else {
                    this.measure = Measure.DISCRETE;
                }
            }
        };
        DataModel dm = new DataModel();
        Fields fields = dataModel.getFields();
        for (int i = 0, nFieldNum = fields.getNumberOfFields(); i < nFieldNum; i++) {
            Field extField = fields.getField(i);
            if (extField.getName().equals(fieldName)) {
                dm = dm.withFields(updatedField);
            } else {
                dm = dm.withFields(extField);
            }
        }
        return dm;
    }

    /**
     * NumberType maps to REAL together with RealType, and CharType maps to STRING together with
     * StringType. Any unmatched type also gives STRING, which makes the callers mark the field
     * DISCRETE.
     */
    private Storage typeToStorage(Type type) {
        if (type instanceof RealType || type instanceof NumberType) {
            return Storage.REAL;
        } else if (type instanceof IntType) {
            return Storage.INT;
        } else if (type instanceof StringType) {
            return Storage.STRING;
        } else if (type instanceof CharType) {
            return Storage.STRING;
        } else if (type instanceof DateType) {
            return Storage.DATE;
        } else if (type instanceof TimeType) {
            return Storage.TIME;
        } else if (type instanceof TimestampType) {
            return Storage.TIMESTAMP;
        } else {
            //for now return storagetype String
            return Storage.STRING;
        }
    }

    /**
     * Appends the other reclassify's queue after this one's and returns this instance. For any
     * other generator kind it returns null and leaves both instances unchanged.
     */
    @Override
    public PushBackGenerator assimilate(PushBackGenerator other) {
        if (other instanceof SqlReclassifyField) {
            this.funcs.addAll(((SqlReclassifyField) other).funcs);
            return this;
        }
        return null;
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
