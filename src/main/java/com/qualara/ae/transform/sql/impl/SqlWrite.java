package com.qualara.ae.transform.sql.impl;

import com.qualara.ae.sql.api.SqlInsert;
import com.qualara.ae.sql.api.SqlQuery;
import com.qualara.ae.sql.api.Table;
import com.qualara.ae.transform.sql.SqlPushBack;
import com.qualara.ae.transform.sql.SqlPushBackGenerator;
import com.qualara.ae.transform.sql.SqlWriteTransform;
import com.qualara.ae.transform.sql.utils.SqlUtils;
import com.qualara.datamodel.DataModel;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.generators.Destination;

import java.util.Collection;

/**
 * The last step of a SQL push-back: the insert of the result ("write"). Into a database destination
 * (type "sql") it goes to the destination's db.tablename; otherwise the runner fetches its query and
 * writes the rows to the destination files, and the table is only the name a temporary copy would
 * take. Its output data model is that of its input.
 */
public class SqlWrite extends SqlPushBackGenerator implements Destination {

    private DestinationInfo destinationInfo;

    public SqlWrite() {
        super("write");
    }

    @Override
    public void init(DestinationInfo info) {
        this.destinationInfo = info;
    }

    @Override
    protected SqlPushBack generateSqlPushBack(SqlPushBackGenerator previous, SqlPushBack pPushBack) {
        pPushBack = super.generateSqlPushBack(previous, pPushBack);
        String dbType = SqlUtils.getDBType(pPushBack);
        String tableName = destinationInfo != null && destinationInfo.getDestination() != null
                ? destinationInfo.getDestination().getAttributes().get("db.tablename") : null;
        if (tableName == null) {
            tableName = "AS_TEMP_" + SqlUtils.generateSeqNumber(pPushBack);
        }
        SqlQuery query = (SqlQuery) pPushBack.getQuery();
        Collection<DataModel> dataModels = pPushBack.getDataModel();
        if (getOutDataModel() == null && dataModels != null && !dataModels.isEmpty()) {
            setOutDataModel(dataModels.iterator().next());
        }
        sqlPushBack = new SqlWriteTransform("write", pPushBack.getDatabaseInfo(),
                new SqlInsert(new Table(tableName, null, dbType), query), dataModels, destinationInfo);
        return sqlPushBack;
    }

    /** The insert's target may not exist yet, so there is nothing to prepare. */
    @Override
    protected boolean validateSql() {
        return true;
    }

    @Override
    public PushBackGenerator build() {
        return new SqlWrite();
    }
}
