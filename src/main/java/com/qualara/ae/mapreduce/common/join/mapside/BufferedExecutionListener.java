/*
 * Receives parsed records of one join branch, attaches a join key to each, and pushes a copy into
 * a writeable cache. The constructor loads the branch's data model and, for equi joins, turns the
 * match-field names from job properties into field positions; onRecord then encodes the values at
 * those positions into the key. Failures in onRecord are reported once through onError, which logs
 * and publishes a message, and later failures are only logged. close closes the cache, and
 * getRecordsCount gives how many records were handled.
 */
package com.qualara.ae.mapreduce.common.join.mapside;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.mapreduce.common.JobHelpers;
import com.qualara.ae.mapreduce.common.cache.WriteableCache;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.analyticframework.api.listeners.ErrorListener;
import com.qualara.analyticframework.api.listeners.RecordListener;
import com.qualara.analyticframework.api.pull.KeyedRecord;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.RecordUtils;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.utilities.exception.ExceptionUtils;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Pushes keyed records into a cache.
 */
public class BufferedExecutionListener implements ErrorListener, RecordListener, Closeable {

  private static final Logger log = Logger.getLogger(BufferedExecutionListener.class);
  
  private WriteableCache<Record> cache;
  private JobProperties properties;
  private long recordsCount;
  private int[] matchFields;
  private DataModel dm;
  private String joinType;
  /**
   * Holds the first failure from onRecord; it decides whether later failures are published or only
   * logged.
   */
  private Throwable error;
  /**
   * Sequence number for synthesized keys in non-equi joins, e.g. inputId 3, splitId 7 and the
   * third record give "3:7:2"; a missing id stays -1.
   */
  private int count = 0;
  private String branch = null;
  private int inputId = -1;
  private int splitId = -1;

  public BufferedExecutionListener(WriteableCache<Record> cache, String branch, Integer inputId, Integer splitId, JobProperties properties) {
    FileSystemProvider fs = (FileSystemProvider) ServiceRegistrar.get().getService(FileSystemProvider.class);
    this.cache = cache;
    this.branch = branch;
    if (inputId != null) {
      this.inputId = inputId;
    }
    if (splitId != null) {
      this.splitId = splitId;
    }
    this.properties = properties;
    this.dm = PropertyUtils.readFileDataModel(properties, "input.reducer.branch.dm." + branch, fs);
    joinType = properties.get("@joinType");
    // Only equi joins need field positions; for "nonEquiJoin" matchFields stays null and onRecord
    // never reads it.
    if (!"nonEquiJoin".equals(joinType)) {
      Collection<String> recordMatchFields = loadMatchingFields(properties, this.branch);
      matchFields = new int[recordMatchFields.size()];
      int keyFieldIndex = 0;
      for (String keyField : recordMatchFields) {
        this.matchFields[keyFieldIndex++] = dm.getFields().getFieldPos(keyField);
      }
    }
  }
  
  public long getRecordsCount() {
    return recordsCount;
  }
  
  @Override
  public void onError(Throwable t) {
    String msg = "Fail parsing right stream - " + ExceptionUtils.getRootCause(t).getLocalizedMessage();
    if (log.isEnabledFor(Level.ERROR)) {
      log.error("join Error " + msg, t);
    }
    JobHelpers.publishMessage(properties, msg);
  }

  @Override
  public void onRecord(String id, String channelName, Record record) {
    try {
      KeyedRecord keyRec = null;
      if (!"nonEquiJoin".equals(joinType)) {
        String key = null;
        List<DataVal> vals = new ArrayList<DataVal>();
        boolean anyNull = false;
        for (int keyFieldPosition : matchFields) {
          DataVal fieldValue = record.getField(keyFieldPosition);
          // A null in any match field leaves the key null, as does an empty match-field list, so
          // such records are cached with no join key.
          if (fieldValue.isNull()) {
            anyNull = true;
            break;
          }
          vals.add(fieldValue);
        }
        if (vals.size() > 0 && !anyNull) {
          key = RecordUtils.fastEncodeDataVals(vals);
        }
        keyRec = new KeyedRecord(key, record);
      }
      else {
        // Records that already carry a key keep it; others get a key unique within this input and
        // split.
        if (record instanceof KeyedRecord) {
          keyRec = (KeyedRecord) record;
        }
        else {
          keyRec = new KeyedRecord(String.valueOf(inputId) + ":" + String.valueOf(splitId) + ":" + String.valueOf(count++), record);
        }
      }
      recordsCount++;
      cache.push(keyRec.copy());
    } catch (Exception e) {
      if (error == null) {
        this.error = e;
        onError(e);
      }
      else {
        if (log.isEnabledFor(Level.ERROR)) {
          log.error("join Error ", e);
        }
      }
    }
  }
  
  protected Collection<String> loadMatchingFields(JobProperties jobProperties, String streamName) {
    Set<String> mFields = new LinkedHashSet<String>();
    int countFields = jobProperties.get("@join-size")==null?0:Integer.parseInt(jobProperties.get("@join-size"));
    if (countFields == 0 && log.isEnabledFor(Level.ERROR)) {
      log.error("There is no valid criteria for join");
    }
    for (int i=0;i<countFields;i++) {
      StringBuilder lKey = new StringBuilder();
      lKey.append("@join-L-").append(i+1).append("-").append(streamName);
      StringBuilder rKey = new StringBuilder();
      rKey.append("@join-R-").append(i+1).append("-").append(streamName);
      String hasLField = jobProperties.get(lKey.toString());
      String hasRField = jobProperties.get(rKey.toString());
      if (hasLField != null) {
        mFields.add(hasLField);
      }
      if (hasRField != null) {
        mFields.add(hasRField);
      }
    }
    return mFields;
  }

  @Override
  public void close() throws IOException {
    IOUtils.close(cache);
  }
}
