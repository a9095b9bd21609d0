/*
 * Tests the record caches that map-side joins read from, including the failure paths when a spill
 * file cannot be read. A writeable cache with a small limit spills later records to a file and
 * reads everything back in push order. A grouping cache keeps keyed records under their keys. rec
 * builds one-field records, values flattens a cache into a list, and badSpill writes a spill file
 * whose header names a class that cannot be loaded. The join test uses reflection to put that
 * failing iterator in place of the smaller branch's records inside EquiCombinator.
 */
package com.qualara.ae.mapreduce.common.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.mapreduce.common.join.mapside.EquiCombinator;
import com.qualara.ae.mapreduce.common.join.mapside.MapSideJoinSplit;
import com.qualara.analyticframework.api.pull.KeyedRecord;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.task.TaskContext;

import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordsCacheTest {

    /**
     * Field 0 of the returned record is always a StringVal of v, so each test record carries one
     * readable value.
     */
    private static BinRecord rec(final String v) {
        return new BinRecord(new Record() {
            public DataVal getField(int pos) { return new StringVal(v); }
            public int getNumFields() { return 1; }
        });
    }

    /**
     * Collects field 0's underlying value in iteration order, so a list comparison checks both
     * content and order.
     */
    private static List<Object> values(Iterable<? extends Record> records) {
        List<Object> out = new ArrayList<>();
        for (Record r : records)
            out.add(r.getField(0).getUnderlyingValue());
        return out;
    }

    @Test
    void recordsPastTheLimitSpillToDiskAndComeBackInOrder(@TempDir Path tmp) throws Exception {
        Path spill = tmp.resolve("spill");
        // The limit is 2 and four records are pushed, so records past the limit must reach the
        // spill file; its size is checked to be above zero.
        WriteableCache<BinRecord> cache = new WriteableRecordsCache<>("b1", spill.toString(), 2);
        for (String v : new String[] { "a", "b", "c", "d" })
            cache.push(rec(v));
        // The file size is checked only after asReadableCache, and the test relies on the spilled
        // records being written by then.
        ReadableCache<BinRecord> read = cache.asReadableCache();
        assertTrue(Files.size(spill) > 0);
        // The in-memory records and the spilled ones come back as one sequence in push order.
        assertEquals(List.of("a", "b", "c", "d"), values(read));
        // a second pass reads the spill file again
        assertEquals(List.of("a", "b", "c", "d"), values(read.byGroup("any")));
        read.close();
    }

    @Test
    void groupedCacheKeepsKeyedRecordsByKey() throws Exception {
        GroupByWriteableCache<Record> cache = new GroupByWriteableCache<>("b1", true);
        cache.push(new KeyedRecord("k1", rec("a")));
        cache.push(new KeyedRecord("k2", rec("b")));
        cache.push(new KeyedRecord("k1", rec("c")));
        // A KeyedRecord with a null key and the bare record "e" are pushed as well; neither
        // appears in the expected output below, so the cache keeps neither of them.
        cache.push(new KeyedRecord(null, rec("d")));
        cache.push(rec("e"));
        ReadableCache<Record> read = cache.asReadableCache();
        assertEquals(List.of("a", "c"), values(read.byGroup("k1")));
        // Full iteration gives a, c, b: records come out grouped under k1 before k2, not in push
        // order.
        assertEquals(List.of("a", "c", "b"), values(read));
    }

    /** A cache whose spill file names a record class that cannot be loaded. */
    private static ReadableRecordsCache<Record> badSpill(Path tmp) throws Exception {
        Path spill = tmp.resolve("spill");
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(spill))) {
            // The header is a class name written with writeUTF, followed by an int of 0; the class
            // name cannot be loaded, so reading the body has to fail.
            out.writeUTF("no.such.RecordClass");
            out.writeInt(0);
        }
        // The in-memory list is empty, so every record this cache yields must come from the spill
        // file.
        return new ReadableRecordsCache<>("b1", List.<Record>of(), spill.toString());
    }

    @Test
    void aSpillFileThatCannotBeReadFailsInsteadOfEndingEarly(@TempDir Path tmp) throws Exception {
        ReadableCache<Record> read = badSpill(tmp);
        // Reading must throw rather than end quietly, which would make values return an empty
        // list.
        assertThrows(RuntimeException.class, () -> values(read));
        read.close();
    }

    @SuppressWarnings("unchecked")
    @Test
    void aJoinWhoseCacheCannotBeReadFailsInsteadOfGivingAPartialCombination(@TempDir Path tmp) throws Exception {
        JobProperties props = new JobProperties();
        props.put("@largerBranch", "a");
        props.put("@smallerBranch", "b1");
        // The proxy answers getJobProperties with props and returns null for every other method,
        // which is all the EquiCombinator constructor is given to read its branch names from.
        TaskContext ctx = (TaskContext) Proxy.newProxyInstance(TaskContext.class.getClassLoader(),
                new Class<?>[] { TaskContext.class }, (p, m, a) -> m.getName().equals("getJobProperties") ? props : null);
        EquiCombinator join = new EquiCombinator(new MapSideJoinSplit(), ctx);
        // The private recordIterators map is opened so that the entry under "b1", the name given
        // as @smallerBranch, can be replaced by the failing spill iterator.
        Field iterators = EquiCombinator.class.getDeclaredField("recordIterators");
        iterators.setAccessible(true);
        ((Map<String, Iterator<Record>>) iterators.get(join)).put("b1", badSpill(tmp).iterator());
        // The read failure must come out of next as an IllegalStateException instead of a partial
        // combination.
        assertThrows(IllegalStateException.class, () -> join.getRecordsIterator().next());
    }
}
