/*
 * Writes every record of its input into an HCatalog table and passes none on. execute turns each
 * parameter that has a value into a string map, which serves as configuration for the metastore
 * lookup, the schema provider and the writer. It also builds the acting user from the execution
 * context. The whole write runs inside the first hasNext of the returned iterator, which then
 * reports no records. write prepares the write context, reads the table schema, clears the table's
 * location when overwrite is set, and streams the records into the HCatalog record consumer.
 * Before that, value converts each field to the type of the column at the same position.
 */
package com.qualara.ae.aslfunctionsprovider.datawrite;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.hadoopcommon.ConfigUtils;
import com.qualara.ae.hcatalogcommon.HCatRecordProvider;
import com.qualara.ae.hcatalogcommon.HCatalogCommon;
import com.qualara.ae.hcatalogcommon.HCatalogFieldSchema;
import com.qualara.ae.hcatalogcommon.HCatalogSchema;
import com.qualara.ae.hcatalogcommon.HCatalogSchemaProviderContext;
import com.qualara.ae.hcatalogcommon.HCatalogService;
import com.qualara.ae.hcatalogcommon.HCatalogWriterContext;
import com.qualara.ae.hcatalogmetastore.HCatalogMetaData;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;

/**
 * The "hcatalogwrite" component: writes its input into the HCatalog table "databaseName"."tableName"
 * through the HCatalog writer of the Hive version found ({@link HCatalogService}). The write context
 * is prepared by the metastore browser at "hcatWriteCtxPath" (once per path); the other parameters
 * are the Hive settings; with "overwrite" the table's files are deleted before the write. Each field goes to the table's column of the same position, as the
 * column's type (numbers and booleans as such, other types as text). The records are written when
 * the channel is drained; none pass on.
 */
public class HCatalogWriteComponent implements AnalyticComponent {

    public static final String ID = "hcatalogwrite";

    private final ComponentDescriptor descriptor;

    public HCatalogWriteComponent(ComponentDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public ComponentDescriptor getDescriptor() {
        return descriptor;
    }

    public RecordChannel execute(final RecordChannel input, Parameters params, ExecutionContext ctx) {
        final Map<String, String> conf = new HashMap<String, String>();
        for (Parameter p : params) {
            if (p.hasValue()) {
                // Every value becomes its toString text, so non-string parameters reach the
                // configuration in that form.
                conf.put(p.getName(), p.getValue().getRawValue().toString());
            }
        }
        if (input == null || conf.get("tableName") == null || conf.get("hcatWriteCtxPath") == null) {
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, "No data, tableName or hcatWriteCtxPath");
        }
        // The user who owns the write comes from the ae.consumer and ae.user.name properties of
        // the execution context.
        final User user = new User(new Consumer(ctx.getProperties().getAsString("ae.consumer")), ctx.getProperties().getAsString("ae.user.name"));
        return new RecordChannel() {
            public String getName() {
                return conf.get("tableName");
            }

            public DataModel getDataModel() {
                return input.getDataModel();
            }

            public RecordIterator<Record> getRecordIterator() {
                final RecordIterator<? extends Record> in = input.getRecordIterator();
                return new RecordIterator<Record>() {
                    private boolean written;

                    public boolean hasNext() {
                        // The first hasNext drains and writes the whole input and returns false.
                        // Any later call returns false without writing again.
                        if (!written) {
                            written = true;
                            write(in, conf, user);
                        }
                        return false;
                    }

                    public Record next() {
                        // The channel never yields a record, so next always throws.
                        throw new java.util.NoSuchElementException();
                    }
                };
            }
        };
    }

    private static void write(final RecordIterator<? extends Record> in, final Map<String, String> conf, User user) {
        final String db = conf.get("databaseName");
        final String table = conf.get("tableName");
        HCatalogMetaData meta = new HCatalogMetaData(conf);
        // The schema returned here is not used. The call is made so that the write context at
        // hcatWriteCtxPath exists before the writer runs.
        meta.getHCatSchema(db, table, user, null, new Path(conf.get("hcatWriteCtxPath")));
        final HCatalogCommon hcatalog = new HCatalogService();
        try {
            // The schema is read with no filter, and its column order decides how each field is
            // converted.
            final HCatalogSchema schema = hcatalog.getHCatalogSchemaProvider().getHCatalogSchema(new HCatalogSchemaProviderContext() {
                public Map<String, String> getConfiguration() {
                    return conf;
                }

                public String getDatabase() {
                    return db;
                }

                public String getTableName() {
                    return table;
                }

                public String getFilter() {
                    return null;
                }
            });
            // The files are deleted before any record is written, so they stay deleted even if the
            // write below fails.
            if (Boolean.parseBoolean(conf.get("overwrite"))) {
                // the HCatalog writer only adds files: the table's earlier ones go first
                org.apache.hadoop.fs.Path location = new org.apache.hadoop.fs.Path(meta.getTableMetaData(db, table, user).getLocation());
                FileSystem fs = location.getFileSystem(ConfigUtils.buildConfiguration());
                // Each entry under the table location is deleted recursively, and the location
                // folder itself remains.
                for (FileStatus file : fs.listStatus(location)) {
                    fs.delete(file.getPath(), true);
                }
            }
            hcatalog.getHCatalogRecordConsumer().consumeRecords(new Iterator<HCatRecordProvider>() {
                public boolean hasNext() {
                    return in.hasNext();
                }

                public HCatRecordProvider next() {
                    Record r = in.next();
                    List<Object> values = new ArrayList<Object>();
                    for (int i = 0; i < r.getNumFields(); i++) {
                        // The mapping is by position: field i is converted to the type of column
                        // i, so the input's field order must match the table's column order.
                        values.add(value(r.getField(i), schema.get(i).getType()));
                    }
                    return (HCatRecordProvider) hcatalog.getHCatalogRecordProvider().createRecord(values);
                }
            }, new HCatalogWriterContext() {
                public Map<String, String> getConfiguration() {
                    return conf;
                }

                public DataModel getDataModel() {
                    // No data model is handed to the writer; it works from the configuration map
                    // alone.
                    return null;
                }
            });
        } catch (IOException e) {
            // Only IOException is wrapped into a LocException with its message, and runtime
            // failures from the writer pass through as they are.
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED_WITH_REASON, e.getMessage());
        }
    }

    /**
     * The range follows the declaration order of the type enum: every constant declared from
     * TINYINT through DOUBLE counts as numeric.
     */
    private static final EnumSet<HCatalogFieldSchema.Type> NUMERIC = EnumSet.range(HCatalogFieldSchema.Type.TINYINT, HCatalogFieldSchema.Type.DOUBLE);

    /**
     * Converts a field to the Java value for the column type. A null field gives null. For numeric
     * types, text is parsed, so " 42 " for INT gives 42 and "abc" gives null. Narrowing truncates
     * or wraps: 3.9 as INT gives 3, and 300 as TINYINT gives 44. For BOOLEAN, a number is true
     * when it is non-zero, and other values go through Boolean.valueOf of their text.
     */
    static Object value(DataVal v, HCatalogFieldSchema.Type type) {
        if (v == null || v.isNull()) {
            return null;
        }
        Object o = v.getUnderlyingValue();
        Number n = o instanceof Number ? (Number) o : NUMERIC.contains(type) ? number(o) : null;
        switch (type) {
        case BOOLEAN:
            return n != null ? n.longValue() != 0 : Boolean.valueOf(o.toString());
        case TINYINT:
            return n == null ? null : n.byteValue();
        case SMALLINT:
            return n == null ? null : n.shortValue();
        case INT:
            return n == null ? null : n.intValue();
        case BIGINT:
            return n == null ? null : n.longValue();
        case FLOAT:
            return n == null ? null : n.floatValue();
        case DOUBLE:
            return n == null ? null : n.doubleValue();
        // Any other column type receives the value's toString text.
        default:
            return o.toString();
        }
    }

    /**
     * A boolean becomes 1 or 0, so it lands in numeric columns as a number. Text that BigDecimal
     * cannot parse gives null, so the column gets null instead of the write failing.
     */
    private static Number number(Object o) {
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue() ? 1 : 0;
        }
        try {
            return new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
