/*
 * Adds random-sampling and row-cap conditions to the incoming query. init stores a SamplingConf.
 * generateSqlPushBack builds on the parent's result, combines ratio, step and discard into one
 * fraction with getRatio, and passes it with the seed to SqlUtils.addSamplingRowsCondition before
 * capping rows with addTopRowsCondition. A SqlFunctionException leaves sqlPushBack set to the
 * input push-back and is re-raised as a PushBackGenerationException.
 */
package com.qualara.ae.transform.sql.impl;

import com.qualara.ae.sql.api.SqlQuery;
import com.qualara.ae.sql.function.exception.SqlFunctionException;
import com.qualara.ae.transform.sql.DatabaseInfo;
import com.qualara.ae.transform.sql.SqlMessages;
import com.qualara.ae.transform.sql.SqlPushBack;
import com.qualara.ae.transform.sql.SqlPushBackGenerator;
import com.qualara.ae.transform.sql.utils.SqlUtils;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.exceptions.PushBackGenerationException;
import com.qualara.pushback.generators.Sampling;
import com.qualara.utilities.i18n.LocMsg;

import java.util.Locale;

import org.apache.logging.log4j.Level;

public class SqlSampling extends SqlPushBackGenerator implements Sampling {

    private SamplingConf samplingConf;

    public SqlSampling() {
        super("sampling");
    }

    public PushBackGenerator build() {
        return new SqlSampling();
    }

    public void init(SamplingConf samplingConf) {
        this.samplingConf = samplingConf;
    }

    @Override
    protected SqlPushBack generateSqlPushBack(SqlPushBackGenerator previous, SqlPushBack pPushBack) {
        pPushBack = super.generateSqlPushBack(previous, pPushBack);
        // Unlike the sort and reclassify generators, no copy() is called, so the conditions are
        // added to the object returned by getQuery().
        SqlQuery pQuery = (SqlQuery) pPushBack.getQuery();
        DatabaseInfo dbInfo = SqlUtils.getDatabaseInfo(pPushBack);
        String dbType = dbInfo.getProperty("db.databasetype");
        try {
            // getRatio is evaluated first, so invalid configuration throws before any condition is
            // added. The sampling condition is added before the top-rows cap.
            SqlUtils.addSamplingRowsCondition(pQuery, samplingConf.getRandomSeed(), getRatio(this.samplingConf), dbType);
            SqlUtils.addTopRowsCondition(pQuery, samplingConf.getMaximumSample(), dbType);
            this.sqlPushBack = new SqlPushBack("sampling", pPushBack.getDatabaseInfo(), pQuery, pPushBack.getDataModel());
            return this.sqlPushBack;
        } catch (SqlFunctionException e) {
            // Keeps the input push-back as this generator's result when a condition cannot be
            // rendered.
            this.sqlPushBack = pPushBack;
            if (log.isEnabled(Level.WARN)) {
                log.warn(e.getLocMsg().getLocalizedMessage(Locale.US));
            }
            throw new PushBackGenerationException(e.getLocMsg());
        }
    }

    /**
     * Defaults are ratio 1.0 and step 1; the ratio must lie in [0, 1] and the step must be at
     * least 1. The kept fraction is ratio / step, and discard flips it to the complement. For
     * example, ratio 0.5 with step 2 gives 0.25, or 0.75 with discard set; with no settings the
     * result is 1.0.
     */
    private Double getRatio(SamplingConf samplingConf) {
        double ratio = -1.0;
        Double samplingRatio = samplingConf.getSamplingRatio();
        if (samplingRatio == null) {
            samplingRatio = 1.0;
        }
        if (samplingRatio < 0 || samplingRatio > 1) {
            throw new PushBackGenerationException(new LocMsg(SqlMessages.INVALID_SAMPLING_RATIO, samplingRatio));
        }

        Integer samplingStep = samplingConf.getSamplingStep();
        if (samplingStep == null) {
            samplingStep = 1;
        } else if (samplingStep < 1) {
            throw new PushBackGenerationException(new LocMsg(SqlMessages.INVALID_SAMPLING_STEP, samplingStep));
        }

        // A null discard flag is treated as false.
        Boolean discard = samplingConf.isDiscard();
        if (discard != null && discard) {
            ratio = 1 - (samplingRatio / samplingStep);
        } else {
            ratio = samplingRatio / samplingStep;
        }

        return ratio < 0 ? null : ratio;
    }
}
