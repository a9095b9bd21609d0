/*
 * Turns an SQL location into input splits for an M3R job, one split per query. The location
 * produces its queries from the job's mappers-per-place count. Every split gets the same driver,
 * connection, credential and branch details, but its own query.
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

public class M3RSqlInputSplitBuilder implements InputSplitBuilder<M3RJob> {
  
  @Override
  public Collection<InputSplit> getInputSplits(
      LocInfo loc, M3RJob job) throws IOException, InterruptedException {
    // This is registered under SqlLocInfo's class name, so the cast matches the location type it
    // is looked up for.
    SqlLocInfo locInfo = (SqlLocInfo) loc;
    List<InputSplit> splits = new ArrayList<InputSplit>();
    // getQueries decides how many queries come back; an empty array yields an empty split list.
    String[] queries = locInfo.getQueries(job.getMappersPerPlace());
    for (String query : queries) {
      splits.add(new SqlSplit(locInfo.getDriverClass(), locInfo.getDriverUrl(), locInfo
          .getUserName(), locInfo.getPassword(), query, locInfo.getBranch(),
          // the last one, the reader class, is given by name
          "com.qualara.ae.transform.sql.mapreduce.SqlRecordReader"));
    }
    return splits;
  }

}
