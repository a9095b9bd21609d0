/*
 * Builds a map-side equi-join. Each sub-split of a join split is streamed into a per-branch record
 * cache, and the caches are then walked by a chain of Explorer cursors that emits one key/value
 * pair per combination of records. The larger branch's explorer heads the chain and the smaller
 * ones follow in split order, so the chain acts like nested loops where the last explorer turns
 * fastest. For inner joins the caches are grouped, and each downstream explorer is queried with
 * the head record's key, so only equal keys are combined; other join types walk every record and
 * give the full cross product. setup runs in the constructor and must build the chain before
 * getRecordsIterator drives its head.
 */
package com.qualara.ae.mapreduce.common.join.mapside;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.mapreduce.common.cache.GroupByReadableCache;
import com.qualara.ae.mapreduce.common.cache.GroupByWriteableCache;
import com.qualara.ae.mapreduce.common.cache.ReadableCache;
import com.qualara.ae.mapreduce.common.cache.WriteableCache;
import com.qualara.ae.mapreduce.common.cache.WriteableRecordsCache;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.mapreduce.common.join.JoinBinRecord;
import com.qualara.analyticframework.api.pull.KeyedRecord;
import com.qualara.analyticframework.directorapi.plans.JoinExecutionPlan;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.input.BranchInputSplit;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implements a equi-combinator
 */
public class GroupByEquiCombinator extends JoinCombinator {
    private static final Logger log = Logger.getLogger(GroupByEquiCombinator.class);

    /**
     * Number of pairs handed out by the records iterator, compared against allRecordsCounter for
     * progress.
     */
    private long joinCounter = 0;
    /**
     * Starts at 1 because setup multiplies in each branch's record count to get the number of
     * possible combinations; e.g. branches of 10, 20 and 1000 records give 200000, and a single
     * empty branch makes it 0.
     */
    private long allRecordsCounter = 1;
    /**
     * Last computed progress, returned unchanged between refreshes in getProgress.
     */
    private float progress = 0;
    private JoinExecutionPlan.JoinType joinType;
    /**
     * Head of the explorer chain, set to the explorer of largerBranch.
     */
    private Explorer explorer;

    public GroupByEquiCombinator(InputSplit inputSplit, TaskContext ctx) {
        setup(inputSplit, ctx);
    }

    /**
     * Picks the cache a branch is buffered into: a GroupByWriteableCache for inner joins, so it
     * can later be read one key group at a time, otherwise a WriteableRecordsCache in a GUID-named
     * file under the working directory. That file cache's buffer size comes from getCacheSize over
     * the branch data model read from the job property input.mapper.branch.dm.<branch> and the
     * split count.
     */
    private WriteableCache<Record> getCache(String branch, int numSplits, boolean isInner) {
        FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
        GroupByWriteableCache<Record> groupByCache = new GroupByWriteableCache<>(branch, isInner);
        DataModel inputDM = PropertyUtils.readFileDataModel(properties, "input.mapper.branch.dm." + branch, fs);
        long buffersSize = getCacheSize(inputDM, numSplits);
        WriteableRecordsCache<Record> linearCache = new WriteableRecordsCache<>(branch, new File("./" + StringUtils.generateGUID()).getAbsolutePath(), (int) buffersSize);
        return isInner ? groupByCache : linearCache;
    }

    /**
     * Reads the join type and larger branch from the job properties, then fills one cache per
     * sub-split and builds the explorer chain; an input split that is not a MapSideJoinSplit
     * leaves explorer unset.
     */
    private void setup(InputSplit inputSplit, TaskContext ctx) {
        properties = ctx.getJobProperties();
        String type = properties.get("@joinType");
        // Enum.valueOf throws if @joinType is missing or names no JoinType, so construction fails
        // early.
        joinType = JoinExecutionPlan.JoinType.valueOf(type);
        context = ctx;
        largerBranch = properties.get("@largerBranch");
        if (inputSplit instanceof MapSideJoinSplit) {
            MapSideJoinSplit joinSplit = (MapSideJoinSplit) inputSplit;
            List<InputSplit> splits = joinSplit.getSplits();
            List<Explorer> smallExplorers = new ArrayList<Explorer>();
            for (final InputSplit split: splits) {
                // A fresh key per sub-split that gains a zero-position entry for its branch when
                // that branch is empty; keyValuePair copies the head explorer's key as the start
                // of every emitted key.
                JoinRecordsKey emptyKey = new JoinRecordsKey();
                boolean isInner = joinType == JoinExecutionPlan.JoinType.Inner;
                if (split instanceof BranchInputSplit) {
                    BranchInputSplit branchSplit = (BranchInputSplit) split;
                    String branch = branchSplit.getBranch();
                    WriteableCache<Record> cache = getCache(branch, splits.size(), isInner);
                    BufferedExecutionListener bufferedListener = new BufferedExecutionListener(cache, branch, branchSplit.getInputId(), branchSplit.getSplitId(), this.properties);
                    // Records are pushed into the cache through the listener; the count is read
                    // before the listener is closed.
                    executeSplitStream(bufferedListener, branch, branchSplit);
                    long recordsStreamCount = bufferedListener.getRecordsCount();
                    IOUtils.close(bufferedListener);
                    if (recordsStreamCount == 0){
                        emptyKey.addRecordKey(new RecordKeyWritable(0, branch));
                    }
                    if (log.isEnabledFor(Level.INFO)) {
                        log.info("Branch " + branch + " has " + recordsStreamCount + " records");
                    }
                    // Accumulates the product of branch sizes that getProgress divides by.
                    allRecordsCounter *= recordsStreamCount;
                    final ReadableCache<Record> rch = cache.asReadableCache();
                    final Explorer exp = new Explorer(branch, new Query(){
                        @Override
                        public Iterator<Record> apply(String branch, String group) {
                            // Grouped lookups happen only when a group is given and the cache
                            // supports it; a null group, or a linear cache, yields every record of
                            // the branch.
                            if (group != null && rch instanceof GroupByReadableCache) {
                                return ((GroupByReadableCache<Record>) rch).byGroup(group).iterator();
                            }
                            return rch.iterator();
                        }
                    });
                    exp.emptyKey = emptyKey;
                    // For inner joins this explorer's record key becomes the group used to query
                    // the explorers behind it.
                    exp.byGroup = isInner;

                    // The larger branch heads the chain; all others are queued to follow it in
                    // split order.
                    if (branch.equals(largerBranch)) {
                        explorer = exp;
                    } else {
                        smallExplorers.add(exp);
                    }
                } else if (split instanceof MapSideJoinSplit) {
                    MapSideJoinSplit smallBranchSplit = (MapSideJoinSplit) split;
                    List<InputSplit> smallSplits = smallBranchSplit.getSplits();
                    Integer inputId = null;
                    Integer splitId = null;

                    // Branch name, input id and split id are taken from the first nested split
                    // only while smallerBranch is still unset; otherwise inputId and splitId stay
                    // null for the listener.
                    if (smallerBranch == null && !smallSplits.isEmpty()) {
                        InputSplit first = smallSplits.get(0);
                        if (first instanceof BranchInputSplit) {
                            smallerBranch = ((BranchInputSplit) first).getBranch();
                            inputId = ((BranchInputSplit) first).getInputId();
                            splitId = ((BranchInputSplit) first).getSplitId();
                        }
                    }
                    if (log.isEnabledFor(Level.DEBUG)) {
                        log.debug("We have the smaller branch merged " + smallerBranch);
                    }

                    WriteableCache<Record> cache = getCache(smallerBranch, splits.size(), isInner);
                    BufferedExecutionListener bufferedListener = new BufferedExecutionListener(cache, smallerBranch, inputId, splitId, this.properties);
                    executeSplitStream(bufferedListener, smallerBranch, smallSplits);
                    long recordsStreamCount = bufferedListener.getRecordsCount();
                    IOUtils.close(bufferedListener);
                    if (log.isEnabledFor(Level.INFO)) {
                        log.info("Smaller branch " + smallerBranch + " has " + recordsStreamCount + " records");
                    }
                    if (recordsStreamCount == 0){
                        emptyKey.addRecordKey(new RecordKeyWritable(0, smallerBranch));
                    }
                    allRecordsCounter *= recordsStreamCount;
                    final ReadableCache<Record> rch = cache.asReadableCache();
                    final Explorer exp = new Explorer(smallerBranch, new Query() {
                        @Override
                        public Iterator<Record> apply(String branch, String group) {
                            if (group != null && rch instanceof GroupByReadableCache) {
                                return ((GroupByReadableCache<Record>) rch).byGroup(group).iterator();
                            }
                            return rch.iterator();
                        }
                    });
                    exp.emptyKey = emptyKey;
                    exp.byGroup = isInner;
                    smallExplorers.add(exp);
                }

            }
            // Links the smaller explorers in the order their splits appeared and hangs the first
            // one behind the larger-branch explorer; this relies on one sub-split having matched
            // largerBranch, since explorer is dereferenced here.
            Explorer exp = null;
            Explorer first = null;
            for (Explorer e: smallExplorers) {
                if (exp == null) {
                    first = exp = e;
                } else {
                    exp.link(e);
                    exp = e;
                }
            }
            this.explorer.link(first);
        }
    }


    public void close() throws IOException {

    }

    /**
     * Recomputes the ratio only when joinCounter is a multiple of 100000 (including 0) and the
     * combination count is positive; e.g. at 100000 emitted of 200000 possible it becomes 0.5. In
     * between, or when a branch was empty, the last value is reused.
     */
    public float getProgress() {
        if (joinCounter % 100000 == 0 && allRecordsCounter > 0) {
            progress = (float) joinCounter / allRecordsCounter;
        }
        return progress;
    }

    /**
     * Combine and generate the records
     *
     * @return iterator of K,V pairs
     */
    @Override
    public Iterator<Pair<Binary, Binary>> getRecordsIterator() {
        // consumed records that the last combination has been handed out, so hasNext advances the
        // chain at most once per pair and repeated hasNext calls skip nothing; next advances by
        // itself when hasNext was not called first.
        return new Iterator<Pair<Binary, Binary>>() {
            boolean consumed = true;
            boolean done = false;

            @Override
            public boolean hasNext() {
                if (consumed) {
                    consumed = false;
                    final boolean advance = explorer.advance();
                    if (!advance) {
                        if (log.isEnabledFor(Level.DEBUG)) {
                            log.debug("Emitted " + joinCounter + " combinations");
                        }
                        done = true;
                    }
                    return advance;
                }
                return !done;
            }

            @Override
            public Pair<Binary, Binary> next() {
                // After exhaustion next returns null instead of throwing NoSuchElementException.
                if (done) { return null; }
                if (consumed) {
                    final boolean advance = explorer.advance();
                    if (!advance) { return null; }
                }
                ++joinCounter;
                consumed = true;
                return explorer.keyValuePair();
            }

            @Override
            public void remove() {}
        };
    }

    /**
     * One cursor in a linked chain, each over a single branch's records as supplied by its Query;
     * pos is the zero-based index of current within the iterator from the latest refresh.
     */
    public static class Explorer {
        String name;
        Iterator<Record> it;
        int pos = -1;
        Explorer next;
        Query query;
        JoinRecordsKey emptyKey;
        public boolean byGroup = true;
        private Record current;

        public Explorer(String name, Query query) {
            this(name, null, query);
        }

        public Explorer(String name, Explorer next, Query query) {
            this.name = name;
            this.next = next;
            this.query = query;
        }

        public void link(Explorer next) {
            this.next = next;
        }

        /**
         * Builds a value holding every chained explorer's current record under its branch name,
         * and a key that starts from this explorer's emptyKey and adds each explorer's position
         * and name, in chain order.
         */
        public Pair<Binary, Binary> keyValuePair() {
            final JoinRecordsValue value = new JoinRecordsValue();
            final JoinRecordsKey key = new JoinRecordsKey(emptyKey);
            for(Explorer it = this; it != null; it = it.next) {
                value.addRecordValue(it.name, new JoinBinRecord(it.name, it.current));
                key.addRecordKey(new RecordKeyWritable(it.pos, null, it.name));
            }
            return new Pair<Binary, Binary>(key, value);
        }

        public int position() { return pos; }

        /**
         * Steps to the next record and bumps pos, so the first record after a refresh has position
         * 0; current is left untouched when the iterator is exhausted.
         */
        private boolean move() {
            if (it.hasNext()) {
               current = it.next();
               pos++;
               return true;
            }
            return false;
        }

        /**
         * Keeps stepping until every explorer in the chain has a current record, so combinations
         * where a downstream group had no match are skipped; returns false once the head runs out.
         */
        public boolean advance() {
            boolean advanced = advance(null);
            while (advanced && !full()) {
               advanced = advance(null);
            }
            return advanced;
        }

        private boolean full() {
            boolean full = true;
            for(Explorer e = this; e != null; e = e.next) {
                if (e.current == null) {
                    return false;
                }
            }
            return full;
        }

        /**
         * On first use the explorer loads its iterator and first record, failing if there is none.
         * Then the next explorer is advanced within this explorer's group; only when that fails
         * does this explorer step, and if it can, every explorer behind it is reloaded for the new
         * group with current cleared where that group is empty. E.g. head a1,a2 and tail b1,b2
         * with no grouping yield (a1,b1),(a1,b2),(a2,b1),(a2,b2), then false.
         */
        public boolean advance(String group) {
            boolean init = it == null;
            if (init) {
                final boolean move = refresh(group).move();
                if (!move) {
                    return false;
                }
            }
            if (next != null) {
                if (!next.advance(getGroup(group))) {
                    final boolean more = move();
                    if (more) {
                        // next exhausted so reset it
                        for(Explorer e = this; e.next != null; e = e.next) {
                            final boolean h = e.next.refresh(getGroup(group)).move();
                            if (!h) {
                                e.next.current = null;
                            }
                        }
                    }
                    return more;
                }
            } else if (!init) {
                return move();
            }
            return true;
        }

        /**
         * An inherited group passes through unchanged; otherwise a grouped explorer with a record
         * uses that record's key, which requires records to be KeyedRecord, while a non-grouped
         * one passes on null.
         */
        private String getGroup(String group) {
            return (group == null && current != null && byGroup) ?
                   ((KeyedRecord) current).getKey() : group;
        }

        /**
         * Requests a new iterator for the given group and rewinds pos, keeping current until the
         * next successful move replaces it.
         */
        Explorer refresh(String group) {
            it = query.apply(name, group); pos = -1;
            return this;
        }
    }

    /**
     * Supplies a branch's records, limited to one group when group is non-null and the source can
     * group them.
     */
    public interface Query {
        Iterator<Record> apply(String branch, String group);
    }
}
