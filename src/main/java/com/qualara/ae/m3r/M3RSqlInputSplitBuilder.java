/*
 * Turns a SQL location into one split per query, letting the location partition its work by the
 * job's mappers per place. Every split shares the same driver class, connection URL, credentials
 * and branch, and each is read by the named SQL record reader.
 */
package com.qualara.ae.m3r;

import com.qualara.ae.m3r.mapreduce.M3RJob;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.transform.sql.mapreduce.SqlSplit;
import com.qualara.ae.transform.sql.reader.SqlLocInfo;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.InputSplitBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class M3RSqlInputSplitBuilder implements InputSplitBuilder<M3RJob> {

    @Override
    public Collection<InputSplit> getInputSplits(LocInfo loc, M3RJob job) throws IOException, InterruptedException {

        SqlLocInfo locInfo = (SqlLocInfo) loc;

        List<InputSplit> splits = new ArrayList<>();

        // The number of queries, and so of splits, comes from the location's own partitioning for
        // this mapper count.
        String[] queries = locInfo.getQueries(job.getMappersPerPlace());
        // A null user name or password is replaced by the fixed string shown.
        String db_user = locInfo.getUserName() == null ? "kerberos" : locInfo.getUserName();
        String db_pwd = locInfo.getPassword() == null ? "kerberos" : locInfo.getPassword();
        String driverUrl = locInfo.getDriverUrl();

        Map<String, String> attributes = locInfo.getAttributes();

        String strToken = attributes.get("db.kerberos.token");

        // A token in the attributes is appended to the URL as a parameter: URL U with token T
        // becomes U;db.kerberos.token=T.
        if (strToken != null) {
            StringBuffer tempUrl = new StringBuffer(driverUrl);
            tempUrl.append(";db.kerberos.token=" + strToken);

            driverUrl = tempUrl.toString();
        }

        for (String query: queries) {
            splits.add(new SqlSplit(locInfo.getDriverClass(), driverUrl, db_user, db_pwd, query, locInfo.getBranch(), "com.qualara.ae.transform.sql.mapreduce.SqlRecordReader"));
        }

        return splits;
    }
}
