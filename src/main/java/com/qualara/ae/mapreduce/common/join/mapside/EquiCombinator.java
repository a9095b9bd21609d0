/*
 * Drives a map-side equi join: during setup it streams every branch of a MapSideJoinSplit into its
 * own disk-backed record cache, then getRecordsIterator walks the cartesian product of the cached
 * branches one combination at a time. The iterators are kept in a LinkedHashMap with the larger
 * branch inserted last, so it changes slowest and is read once while the smaller branches are
 * reopened from their caches. Each emitted pair is a key of per-branch positions and a value of
 * per-branch records, built from the shared recKey and recValue that pushNext updates. close
 * releases the caches.
 */
package com.qualara.ae.mapreduce.common.join.mapside;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.mapreduce.common.JobHelpers;
import com.qualara.ae.mapreduce.common.cache.ReadableRecordsCache;
import com.qualara.ae.mapreduce.common.cache.WriteableRecordsCache;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.mapreduce.common.join.JoinBinRecord;
import com.qualara.analyticframework.api.pull.KeyedRecord;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.input.BranchInputSplit;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.exception.ExceptionUtils;
import com.qualara.utilities.functional.Tuple3;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Caches the records of every branch and iterates over their combinations,
 * the larger branch being iterated last.
 */
public class EquiCombinator extends JoinCombinator {

  private static final Logger log = Logger.getLogger(EquiCombinator.class);
  
  /**
   * Counts calls to next(); together with allRecordsCounter it drives getProgress.
   */
  private long joinCounter = 0l;
  /**
   * Product of the branch record counts, e.g. 4 and 10 records give 40 combinations; it starts at
   * 1 so the first multiplication gives that branch's count, and a branch with no records makes it
   * 0.
   */
  private long allRecordsCounter = 1l;
  private HashMap<String, ReadableRecordsCache<Record>> recordsBuffers;
  private LinkedHashMap<String, Iterator<Record>> recordIterators;
  private HashMap<String, Integer> positions;
  private JoinRecordsValue recValue;
  private JoinRecordsKey recKey;
  /**
   * Set by next() when some branch advanced; once a call advances nothing, hasNext reports the
   * end.
   */
  private boolean pushed = true;
  private float progress = 0.f;

  /**
   * setup declares IOException, which the constructor rethrows as IllegalStateException.
   */
  public EquiCombinator(InputSplit inputSplit, TaskContext ctx) {
    try {
      this.setup(inputSplit, ctx);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
  
  protected void setup(InputSplit inputSplit, TaskContext ctx) throws IOException {
    properties = ctx.getJobProperties();
    context = ctx;
    // A second setup on the same instance first closes the caches of the previous one.
    if (recordsBuffers != null) {
      IOUtils.close(this);
    }
    largerBranch = properties.get("@largerBranch");
    if (log.isEnabledFor(Level.DEBUG)) {
      log.debug("Larger branch " + largerBranch);
    }
    smallerBranch = properties.get("@smallerBranch");
    Integer inputId = null;
    Integer splitId = null;
    // Without an @smallerBranch property the name is taken from the split, along with the input
    // and split ids used for the merged smaller branch's keys; when the property is set those ids
    // stay null and the listener falls back to -1.
    if (smallerBranch == null) {
      Tuple3<String, Integer, Integer> tpl = getSmallerBranch(inputSplit);
      smallerBranch = tpl._1();
      inputId = tpl._2();
      splitId = tpl._3();
    }
    if (log.isEnabledFor(Level.DEBUG)) {
      log.debug("Smaller Branch branch " + smallerBranch);
    }
    // Splits of any other type leave all caches and iterators unset.
    if (inputSplit instanceof MapSideJoinSplit) {
      MapSideJoinSplit joinSplit = (MapSideJoinSplit) inputSplit;
      List<InputSplit> splits = joinSplit.getSplits();
      long now = System.currentTimeMillis();
      FileSystemProvider fs = (FileSystemProvider) ServiceRegistrar.get().getService(FileSystemProvider.class);
      this.recordsBuffers = new HashMap<String, ReadableRecordsCache<Record>>(splits.size());
      this.recordIterators = new LinkedHashMap<String, Iterator<Record>>(splits.size());
      this.positions = new HashMap<String, Integer>(splits.size());
      this.recValue = new JoinRecordsValue();
      this.recKey = new JoinRecordsKey();
      Iterator<Record> largeSetIterator = null;
      for (InputSplit split : splits) {
        if (split instanceof BranchInputSplit) {
          BranchInputSplit branchSplit = (BranchInputSplit) split;
          String branch = branchSplit.getBranch();
          //read the branch into a WriteableRecordsCache
          DataModel inputDM = PropertyUtils.readFileDataModel(properties, "input.mapper.branch.dm." + branch, fs);
          long buffersSize = getCacheSize(inputDM, splits.size());
          if (log.isEnabledFor(Level.INFO)) {
            log.info("Branch "+branch+" records cache size : "+buffersSize);
          }
          // Each branch gets a fresh file named by a GUID in the working directory, sized by
          // getCacheSize from the branch data model and the number of child splits.
          WriteableRecordsCache<Record> cache = new WriteableRecordsCache<Record>(branch, new File("./"+StringUtils.generateGUID()).getAbsolutePath(), (int) buffersSize);
          BufferedExecutionListener bufferedListener = new BufferedExecutionListener(cache, branch, branchSplit.getInputId(), branchSplit.getSplitId(), properties);
          // If streaming throws, the listener and every cache built so far are closed before the
          // exception leaves setup.
          boolean streamed = false;
          try {
            executeSplitStream(bufferedListener, branch, branchSplit);
            streamed = true;
          } finally {
            if (!streamed) {
              IOUtils.close(bufferedListener);
              IOUtils.close(this);
            }
          }
          long recordsStreamCount = bufferedListener.getRecordsCount();
          IOUtils.close(bufferedListener);
          if (log.isEnabledFor(Level.INFO)) {
            log.info("Branch "+branch+" has "+recordsStreamCount +" records");
          }
          // An empty branch is recorded in the key with position 0.
          if (recordsStreamCount == 0) {
            recKey.addRecordKey(new RecordKeyWritable(0, branch));
          }
          allRecordsCounter *= recordsStreamCount;

          ReadableRecordsCache<Record> readCache = cache.asReadableCache();
          recordsBuffers.put(branch, readCache);
          String branchName = branch;
          // The larger branch's iterator is held back so it can be inserted after all others.
          if (branchName.equals(largerBranch)) {
            largeSetIterator = readCache.iterator();
          } else {
            recordIterators.put(branch, readCache.iterator());
          }
          positions.put(branchName, 0);
        } else if (split instanceof MapSideJoinSplit) {
          // A nested MapSideJoinSplit holds the smaller branch in several parts; all of them
          // stream into one cache under the smaller branch name.
          MapSideJoinSplit smallBranchSplit = (MapSideJoinSplit) split;
          DataModel inputDM = PropertyUtils.readFileDataModel(properties, "input.mapper.branch.dm." + smallerBranch, fs);
          long buffersSize = getCacheSize(inputDM, splits.size());
          if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("We have the smaller branch merged " + smallerBranch);
          }
          if (log.isEnabledFor(Level.INFO)) {
            log.info("Branch "+smallerBranch+" records cache size : "+buffersSize);
          }
          WriteableRecordsCache<Record> cache = new WriteableRecordsCache<Record>(smallerBranch, new File("./"+StringUtils.generateGUID()).getAbsolutePath(), (int) buffersSize);
          BufferedExecutionListener bufferedListener = new BufferedExecutionListener(cache, smallerBranch, inputId, splitId, properties);
          boolean streamed = false;
          try {
            for (InputSplit branchSplit : smallBranchSplit.getSplits()) {
              executeSplitStream(bufferedListener, smallerBranch, branchSplit);
            }
            streamed = true;
          } finally {
            if (!streamed) {
              IOUtils.close(bufferedListener);
              IOUtils.close(this);
            }
          }
          long recordsStreamCount = bufferedListener.getRecordsCount();
          IOUtils.close(bufferedListener);
          if (log.isEnabledFor(Level.INFO)) {
            log.info("Smaller branch "+smallerBranch+" has "+recordsStreamCount +" records");
          }
          if (recordsStreamCount == 0) {
            recKey.addRecordKey(new RecordKeyWritable(0, smallerBranch));
          }
          allRecordsCounter *= recordsStreamCount;
          ReadableRecordsCache<Record> readCache = cache.asReadableCache();
          recordsBuffers.put(smallerBranch, readCache);
          String branchName = smallerBranch;
          recordIterators.put(branchName, readCache.iterator());
          positions.put(branchName, 0);
        }
      }
      // Inserted last, the larger branch is the slowest-changing digit of the iteration in next().
      if (largeSetIterator != null) {//larger set goes last
        recordIterators.put(largerBranch, largeSetIterator);
      }
      long elapsed = System.currentTimeMillis() - now;
      if (log.isEnabledFor(Level.INFO)) {
        log.info("Caching is done in " + elapsed + " ms");
      }
      if (log.isEnabledFor(Level.INFO)) {
        log.info("Joining " + allRecordsCounter + " combinations");
      }
    }
  }

  @Override
  public void close() throws IOException {
    if (recordsBuffers != null) {
      for (ReadableRecordsCache<Record> buffer : recordsBuffers.values()) {
        IOUtils.close(buffer);
      }
    }
    recordIterators = null;
  }

  @Override
  public Iterator<Pair<Binary, Binary>> getRecordsIterator() {
    return new Iterator<Pair<Binary, Binary>>() {

      @Override
      public boolean hasNext() {
        // next() clears pushed and sets it again only when a branch advances, so a call that
        // advanced nothing ends the iteration and progress jumps to 1.
        if (!pushed) {
          if (log.isEnabledFor(Level.DEBUG)) {
            log.debug("Emitted " + joinCounter + " combinations");
          }
          progress = 1.0f;
          return false;
        }
        for (Iterator<Record> iterator : recordIterators.values()) {
          if (iterator.hasNext() && pushed) {
            return true;
          }
        }
        progress = 1.0f;
        if (log.isEnabledFor(Level.DEBUG)) {
          log.debug("Emitted " + joinCounter + " combinations");
        }
        return false;
      }

      // Advances like an odometer over recordIterators in insertion order: on the first call every
      // branch pushes its first record; later the first branch with more records advances and the
      // loop stops, and an exhausted branch is marked toReset and, when the loop reaches the next
      // branch, restarted from its cache at position 0. E.g. A={a1,a2} then larger B={b1,b2} give
      // (a1,b1), (a2,b1), (a1,b2), (a2,b2).
      @Override
      public Pair<Binary, Binary> next() {
        try {
          String toReset = null;
          pushed = false;
          joinCounter++;
          for (Map.Entry<String, Iterator<Record>> branchIterator : recordIterators.entrySet()) {
            Iterator<Record> currentIterator = branchIterator.getValue();
            // Replacing the value of an existing key does not change the map's structure, so the
            // entry iteration continues.
            if (toReset != null) {
              Iterator<Record> newIterator = recordsBuffers.get(toReset).iterator();
              recordIterators.put(toReset, newIterator);
              positions.put(toReset, 0);
              if (pushNext(toReset, newIterator)) {
                toReset = null;
              }
            }
            // No break here, so every branch lacking a current record is filled in the same call.
            if (!recValue.getValues().containsKey(branchIterator.getKey())) {
              pushNext(branchIterator.getKey(), currentIterator);
              pushed = true;
            } else if (currentIterator.hasNext()) {
              pushNext(branchIterator.getKey(), currentIterator);
              pushed = true;
              break;
            } else {
              toReset = branchIterator.getKey();
            }
          }
        }
        catch (Exception e) {
          // On failure the message is published and the failure is thrown, so the task fails.
          String msg = "Fail parsing right cache - " + ExceptionUtils.getRootCause(e).getLocalizedMessage();
          if (log.isEnabledFor(Level.ERROR)) {
            log.error(msg, e);
          }
          JobHelpers.publishMessage(properties, msg);
          throw new IllegalStateException(msg, e);
        }
        // The pair is built as new key and value objects from recKey and recValue, which later
        // calls keep changing.
        return new Pair<Binary, Binary>(new JoinRecordsKey(recKey), new JoinRecordsValue(recValue));
      }

      @Override
      public void remove() {        
      }
      
    };
  }

  /**
   * Splits the currently free heap bytes evenly over the given number of splits.
   */
  protected int getBinCacheSize(int splits) {
    return Math.round(Runtime.getRuntime().freeMemory() / splits);
  }

  /**
   * Replaces the branch's current record, cast to KeyedRecord as BufferedExecutionListener caches
   * it, and adds a key entry with the branch's 1-based position; returns false and changes nothing
   * when the iterator is empty.
   */
  protected boolean pushNext(String branch, Iterator<Record> iterator) {
    if (iterator.hasNext()) {
      KeyedRecord branchRecord = (KeyedRecord) iterator.next();
      recValue.addRecordValue(branch, new JoinBinRecord(branchRecord));
      Integer newPos = 1 + positions.get(branch);
      positions.put(branch, newPos);
      RecordKeyWritable key = new RecordKeyWritable(newPos, null, branch);
      recKey.addRecordKey(key);
      return true;
    }
    return false;
  }

  @Override
  public float getProgress() {
    // Recomputed only every 100000 combinations, e.g. 300000 of 1000000 gives 0.3; in between, the
    // last value is returned.
    if (joinCounter % 100000 == 0 && allRecordsCounter > 0) {
      progress = (float)joinCounter / allRecordsCounter;
    }
    return progress;
  }

  /**
   * Returns the branch and ids of the first BranchInputSplit whose branch is not the larger one,
   * searching into the first nested MapSideJoinSplit met before such a split and returning its
   * result as is; null for other split types.
   */
  private Tuple3<String, Integer, Integer> getSmallerBranch(InputSplit inputSplit) {
    if (inputSplit instanceof MapSideJoinSplit) {
      MapSideJoinSplit mapSideJoinSplit = (MapSideJoinSplit)inputSplit;
      List<InputSplit> inputSplits = mapSideJoinSplit.getSplits();
      for (InputSplit is : inputSplits) {
        if (is instanceof BranchInputSplit) {
          BranchInputSplit branchInputSplit = (BranchInputSplit)is;
          String id = branchInputSplit.getBranch();
          if (id != null && !id.equals(largerBranch)) {
            return new Tuple3<String, Integer, Integer>(id, branchInputSplit.getInputId(), branchInputSplit.getSplitId());
          }
        }
        else if (is instanceof MapSideJoinSplit) {
          return getSmallerBranch(is);
        }
      }
    }
    return null;
  }
}
