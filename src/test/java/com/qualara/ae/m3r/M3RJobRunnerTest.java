/*
 * Runs map-reduce jobs end to end on the M3R runner over delimited files in a temporary folder.
 * The mapper emits each record keyed by itself, and the reducer appends the first field to the
 * shared SORTED list. Jobs are dynamic proxies of MapReduceJob that answer the getters the runner
 * needs and null for anything else. Before any run, the test boots the server modules, registers
 * the file split builder and starts the X10 engine, and it undoes all three in finally. The runs
 * cover sorting, counters, one map task per file, failure messages, pulling pairs by next() alone
 * and a mappers count hint.
 */
package com.qualara.ae.m3r;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.m3r.java.impl.X10Engine;
import com.qualara.ae.mapreduce.common.JobHelpers;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.stats.MapReduceJobStats;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.exceptions.JobException;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.JobSizeMeta;
import com.qualara.mapreduce.job.MapReduceJob;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.PollMap;
import com.qualara.mapreduce.task.PollReduce;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class M3RJobRunnerTest {

    /**
     * Static and shared with M3RModuleTest, so it is synchronized and cleared before each later
     * run that checks it.
     */
    static final List<String> SORTED = Collections.synchronizedList(new ArrayList<>());

    /** Emits each record under itself (sorted by its first field); a record "bad" fails the task. */
    public static class NameMapper implements PollMap<RecordKeyWritable, BinRecord, BinRecord, BinRecord> {
        /**
         * Kept from init so map can raise counters and send messages.
         */
        TaskContext ctx;
        public void init(TaskContext context) { ctx = context; }
        public void release() { }
        public void map(Iterator<Tuple2<RecordKeyWritable, BinRecord>> in, Emitter<BinRecord, BinRecord> out) {
            while (in.hasNext()) {
                BinRecord r = in.next()._2();
                // The failure is passed to notifyMessage before the throw. The test later reads it
                // back from the job's output path as "map - bad row", the context name and the
                // exception message.
                if ("bad".equals(r.getField(0).getUnderlyingValue())) {
                    IllegalStateException e = new IllegalStateException("bad row");
                    ctx.notifyMessage("map", e);
                    throw e;
                }
                // Counter group rows, name read; the job stats report it under rows/read, 5 for
                // the five data rows of the first run.
                ctx.getCounter("rows", "read").increment(1);
                // Key and value are the same record, so sorting by key orders the records by their
                // fields.
                out.emit(r, r);
            }
        }
    }

    /** Pulls the pairs with next() alone, until it answers null. */
    public static class NextMapper extends NameMapper {
        public void map(Iterator<Tuple2<RecordKeyWritable, BinRecord>> in, Emitter<BinRecord, BinRecord> out) {
            // Relies on next() answering null past the end rather than throwing; the third run
            // checks exactly this.
            for (Tuple2<RecordKeyWritable, BinRecord> t = in.next(); t != null; t = in.next())
                out.emit(t._2(), t._2());
        }
    }

    /**
     * With one reducer, every key reaches one reduce call in sort order, so SORTED comes out
     * globally sorted.
     */
    public static class NameReducer implements PollReduce<BinRecord, BinRecord, BinRecord, BinRecord> {
        public void init(TaskContext context) { }
        public void release() { }
        public void reduce(Iterator<Tuple2<BinRecord, BinRecord>> in, Emitter<BinRecord, BinRecord> out) {
            // Only field 0 is kept, the name column, since each file has that single column.
            while (in.hasNext())
                SORTED.add(String.valueOf(in.next()._2().getField(0).getUnderlyingValue()));
        }
    }

    /**
     * The default job maps with NameMapper.
     */
    private static MapReduceJob job(java.nio.file.Path in, String out) {
        return job(in, out, NameMapper.class);
    }

    /**
     * The input is a whole folder read with DelimitedParser and hasHeader true, so each file's
     * first line, name, is not a record. The proxy answers by method name: one reducer for one
     * global order, the given mapper, and null for every method not listed.
     */
    private static MapReduceJob job(java.nio.file.Path in, String out, Class<?> mapper) {
        Properties parser = new Properties();
        parser.setProperty("class", "com.qualara.ae.delimitedparser.DelimitedParser");
        Properties read = new Properties();
        read.put("parser", parser);
        read.setProperty("hasHeader", "true");
        List<LocInfo> inputs = new ArrayList<>(List.of(new FileLocInfo(new Path(in.toString()), null, read)));
        JobProperties props = new JobProperties();
        props.put("execution.id", "e1");
        User user = new User(new Consumer("c1"), "alice");
        return (MapReduceJob) Proxy.newProxyInstance(MapReduceJob.class.getClassLoader(), new Class<?>[] { MapReduceJob.class },
                (p, m, a) -> {
                    switch (m.getName()) {
                        case "getProperties": return props;
                        case "getInputLocations": return inputs;
                        case "getUser": return user;
                        case "getName": return "names";
                        case "getOutputPath": return out;
                        case "getMapperClass": return mapper;
                        case "getReducerClass": return NameReducer.class;
                        case "getNumberOfReducers": return 1;
                        default: return null;
                    }
                });
    }

    @Test
    void runsMapSortAndReduceOnTheFilesOfAFolder(@TempDir java.nio.file.Path tmp) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("ae.modules", "pathservice,localfilesystem,iodata,delimitedparser");
        settings.setProperty("root.folder.path", tmp.toString());
        ServerMain server = ServerMain.start(settings);
        // as the M3R module does at boot
        ServiceRegistrar.get().registerService(M3RInputSplitBuilderRegistrar.class, new M3RInputSplitBuilderRegistrar());
        // FileLocInfo inputs are mapped to M3RFileSplit, so each file of the folder becomes its
        // own split.
        ServiceRegistrar.get().getService(M3RInputSplitBuilderRegistrar.class).register(FileLocInfo.class.getName(), new M3RFileSplit());
        // The engine must run before any job; it is stopped in finally.
        X10Engine.start();
        try {
            java.nio.file.Path in = Files.createDirectories(tmp.resolve("in"));
            // Two files with two and three data rows give five names, the count the rows/read
            // counter must reach.
            Files.writeString(in.resolve("a.csv"), "name\ncarol\nalice\n");
            Files.writeString(in.resolve("b.csv"), "name\nbob\ndave\nada\n");
            String out = tmp.resolve("out").toString();

            // Null for the runner's other two arguments.
            MapReduceJobStats stats = new M3RJobRunner().run(job(in, out), null, null);
            assertEquals(List.of("ada", "alice", "bob", "carol", "dave"), SORTED);
            assertEquals(5L, stats.getCounters().get("rows/read"));
            // The map stats are counted by iterating them; two files give two map tasks.
            int maps = 0;
            for (Object s : stats.getMapStats())
                maps++;
            assertEquals(2, maps);
            assertTrue(Files.isDirectory(tmp.resolve("out")));

            // a failing task fails the job and leaves its message for the shell
            Files.writeString(in.resolve("c.csv"), "name\nbad\n");
            // c.csv was added to the same folder, so this run reads three files and the task
            // reading c.csv throws.
            String out2 = tmp.resolve("out2").toString();
            assertThrows(JobException.class, () -> new M3RJobRunner().run(job(in, out2), null, null));
            // notifyJobMessage reads back what the failed run left under its output path.
            assertEquals("map - bad row", JobHelpers.notifyJobMessage(out2).getArgs()[0]);

            // a mapper pulling with next() alone gets null at the end of its split, not its last pair again
            SORTED.clear();
            // SORTED was cleared just before because it still held the earlier names.
            java.nio.file.Path in3 = Files.createDirectories(tmp.resolve("in3"));
            Files.writeString(in3.resolve("a.csv"), "name\ncarol\nalice\n");
            new M3RJobRunner().run(job(in3, tmp.resolve("out3").toString(), NextMapper.class), null, null);
            // Exactly two entries: a mapper handed its last pair again would add a third.
            assertEquals(List.of("alice", "carol"), SORTED);

            // a mappers count hint above the split count still runs one mapper per split
            SORTED.clear();
            MapReduceJob plain = job(in3, tmp.resolve("out4").toString());
            // A second proxy that also implements JobSizeMeta: getMappersCountHint answers 2 and
            // every other call goes to plain. With one file there is one split, so each name must
            // still appear once.
            MapReduceJob hinted = (MapReduceJob) Proxy.newProxyInstance(MapReduceJob.class.getClassLoader(),
                    new Class<?>[] { MapReduceJob.class, JobSizeMeta.class },
                    (p, m, a) -> m.getName().equals("getMappersCountHint") ? 2 : m.invoke(plain, a));
            new M3RJobRunner().run(hinted, null, null);
            assertEquals(List.of("alice", "carol"), SORTED);
        } finally {
            // Teardown runs in the reverse order of setup: engine, split builder registrar, then
            // server.
            X10Engine.stop();
            ServiceRegistrar.get().removeService(M3RInputSplitBuilderRegistrar.class);
            server.stop();
        }
    }
}
