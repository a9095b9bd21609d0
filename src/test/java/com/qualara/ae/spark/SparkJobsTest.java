/*
 * Each test starts a server in a temporary root folder with the path service and Spark map-reduce
 * modules, and stops it in a finally block. The first test caches an RDD under a folder location
 * for execution e1 and finds it again by a file inside that folder. It then finds a record channel
 * through the execution's cache locator, reduces the RDD with a reducer named in job properties,
 * and releases locator, RDD and cache. The second test runs PySpark scripts through the executor
 * and checks their output passage, the progress reports, temp-folder removal and the exit code.
 */
package com.qualara.ae.spark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.orchestrator.cache.CachedLocationsService;
import com.qualara.ae.pyspark.submit.Passage;
import com.qualara.ae.pyspark.submit.PySparkExecutionResult;
import com.qualara.ae.pyspark.submit.PySparkExecutor;
import com.qualara.ae.pyspark.submit.PySparkJobMonitor;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.services.CacheData;
import com.qualara.ae.sharedobjectmodel.services.CacheService;
import com.qualara.ae.spark.caching.CachedLocationsImpl;
import com.qualara.ae.spark.caching.CloseableRDD;
import com.qualara.ae.spark.functions.ReduceFunc;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.DataModel;
import com.qualara.analyticframework.api.ContextProperties;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.PollReduce;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.thread.ThreadScope;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Properties;

import org.apache.spark.api.java.JavaPairRDD;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scala.Tuple2;

class SparkJobsTest {

    @TempDir
    java.nio.file.Path tmp;

    /**
     * Each call starts a fresh server, so every test must stop the one it gets.
     */
    private ServerMain start() throws Exception {
        Properties s = new Properties();
        s.setProperty("ae.modules", "pathservice,sparkmapreduce");
        s.setProperty("root.folder.path", tmp.toString());
        s.setProperty("ae.temp.path", tmp.resolve("temp").toString());
        s.setProperty("spark.driver.python", "/usr/bin/python3");
        s.setProperty("spark.python.path", "stubs/python");
        return ServerMain.start(s);
    }

    /**
     * Builds a fixed record over the given values; getField indexes the array directly, so an
     * out-of-range position throws.
     */
    static Record rec(final DataVal... vals) {
        return new Record() {
            public DataVal getField(int pos) {
                return vals[pos];
            }

            public int getNumFields() {
                return vals.length;
            }
        };
    }

    /** Sums the second field of the values per first field of the key. */
    public static class SumReducer implements PollReduce<Binary, Binary, Binary, Binary> {
        /**
         * Nothing to set up or release; the reducer keeps all its state inside reduce.
         */
        public void init(TaskContext context) {
        }

        public void release() {
        }

        /**
         * Ignores the keys and sums field 1 of each value record per field 0, in a TreeMap so
         * names come out sorted; the values a,1 b,2 a,3 give a=4 then b=2. The casts assume field
         * 0 is a String and field 1 a Long, as the test data gives.
         */
        public void reduce(Iterator<com.qualara.utilities.functional.Tuple2<Binary, Binary>> in,
                Emitter<Binary, Binary> emitter) {
            Map<String, Long> sums = new TreeMap<>();
            while (in.hasNext()) {
                Record v = (Record) in.next()._2();
                sums.merge((String) v.getField(0).getUnderlyingValue(), (Long) v.getField(1).getUnderlyingValue(), Long::sum);
            }
            // Each name is emitted with a one-field key record and a (name, sum) value record.
            sums.forEach((k, n) -> emitter.emit(new BinRecord(rec(new StringVal(k))),
                new BinRecord(rec(new StringVal(k), new IntVal(n)))));
        }
    }

    /** Hands the partition to the bound reducer. */
    static class SumReduceFunc extends ReduceFunc<Binary> {
        /**
         * The broadcast job properties go to ReduceFunc, which supplies the aeReducer used below.
         */
        SumReduceFunc(org.apache.spark.broadcast.Broadcast<JobProperties> props) {
            super(props, null);
        }

        /**
         * Spark hands each element as ((partition, key), value); the iterator drops the partition
         * number and passes (key, value) pairs to the reducer lazily as it pulls them.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected ThreadScope.ScopeEx2<Void, IOException, InterruptedException> getReduceExec(
                Iterator<Tuple2<Tuple2<Integer, Binary>, Binary>> in, com.qualara.ae.spark.ListEmitter emitter) {
            return () -> {
                ((PollReduce<Binary, Binary, Binary, Binary>) aeReducer).reduce(new Iterator<>() {
                    public boolean hasNext() {
                        return in.hasNext();
                    }

                    public com.qualara.utilities.functional.Tuple2<Binary, Binary> next() {
                        Tuple2<Tuple2<Integer, Binary>, Binary> t = in.next();
                        return new com.qualara.utilities.functional.Tuple2<>(t._1()._2(), t._2());
                    }
                }, emitter);
                // The scope type is Void, so null is the only value to return.
                return null;
            };
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void rddIsCachedFoundByLocationReducedAndReleased() throws Exception {
        ServerMain server = start();
        try {
            File dir = tmp.resolve("data").toFile();
            dir.mkdirs();
            // Three lines with two distinct names, so the reduce step has one name that repeats.
            Files.write(new File(dir, "part-0").toPath(), "a,1\nb,2\na,3\n".getBytes());
            CacheService.CacheProvider provider = ServiceRegistrar.get().getService(CacheService.class)
                .getCacheProvider("spark");
            // The cache is keyed by the execution id; the cast fixes the element type the provider
            // does not declare.
            CacheData<JavaPairRDD<Binary, Binary>> cache = (CacheData<JavaPairRDD<Binary, Binary>>) provider.cacheOf("e1");
            // Each line "a,1" becomes a key record (a) and a value record (a, 1); cache() keeps
            // the RDD in Spark memory so later lookups reuse the same data.
            JavaPairRDD<Binary, Binary> rdd = SparkJobRunner.getSparkContext().textFile(dir + "/part-0")
                .mapToPair(line -> {
                    String[] f = line.split(",");
                    return new Tuple2<Binary, Binary>(new BinRecord(rec(new StringVal(f[0]))),
                        new BinRecord(rec(new StringVal(f[0]), new IntVal(Long.parseLong(f[1])))));
                }).cache();
            // The RDD is registered under the folder, not under the file inside it.
            cache.cache(List.of(new FileLocInfo(new Path(dir.getPath()))), rdd);

            // A file of the cached folder finds the folder's RDD; another place finds none.
            List<LocInfo> file = List.of(new FileLocInfo(new Path(dir + "/part-0")));
            // The lookup by a file in the folder must give back the very same RDD instance.
            assertSame(rdd, cache.get(file));
            assertTrue(provider.hasCache(file, "e1"));
            // A path outside the cached folder finds no cache for e1.
            assertFalse(provider.hasCache(List.of(new FileLocInfo(new Path(tmp + "/other/x"))), "e1"));
            List<Object> values = new ArrayList<>();
            // The iterable yields the value records in file order, so field 1 reads 1, 2, 3.
            for (Record r : cache.iterable(file)) {
                values.add(r.getField(1).getUnderlyingValue());
            }
            assertEquals(List.of(1L, 2L, 3L), values);

            // The execution's locator gives the records of the cached folder back as a channel.
            CachedLocationsService locations = ServiceRegistrar.get().getService(CachedLocationsService.class);
            // The locator for e1 must be registered before a location can be added to it through
            // getCacheLocator.
            locations.registerCacheLocator(new CachedLocationsImpl.CacheLocatorImpl("e1"));
            // Each call to getRecordIterator starts a fresh pass over the cached records; the
            // channel carries no data model.
            RecordChannel channel = new RecordChannel() {
                public String getName() {
                    return "data";
                }

                public DataModel getDataModel() {
                    return null;
                }

                public RecordIterator<Record> getRecordIterator() {
                    Iterator<Record> it = cache.iterable(file).iterator();
                    return new RecordIterator<Record>() {
                        public boolean hasNext() {
                            return it.hasNext();
                        }

                        public Record next() {
                            return it.next();
                        }
                    };
                }
            };
            // The channel is registered under the folder, and the lookup by the file inside it
            // must return the same channel.
            locations.getCacheLocator("e1").registerLocation(List.of(new FileLocInfo(new Path(dir.getPath()))), channel);
            assertSame(channel, locations.getCacheLocator("e1").recordChannel(file));

            // The RDD found by its location is reduced by the reducer the job properties name.
            JobProperties jobProps = new JobProperties();
            // The reducer is named by class name, so SumReducer must stay public and static to be
            // loadable.
            jobProps.put("ae.reduce.class", SumReducer.class.getName());
            jobProps.put("ae.consumer", "c1");
            jobProps.put("ae.user.name", "u1");
            // coalesce(1) puts every record in one partition so both 'a' records reach the same
            // reduce call; mapToPair wraps each key with partition 0 into the shape SumReduceFunc
            // expects.
            List<Tuple2<Binary, Binary>> sums = cache.get(file).coalesce(1)
                .mapToPair(t -> new Tuple2<Tuple2<Integer, Binary>, Binary>(new Tuple2<>(0, t._1()), t._2()))
                .mapPartitionsToPair(new SumReduceFunc(SparkJobRunner.getSparkContext().broadcast(jobProps)))
                .collect();
            List<String> got = new ArrayList<>();
            // Each result value is a (name, sum) record; a gives 1 + 3 = 4 and b gives 2.
            for (Tuple2<Binary, Binary> t : sums) {
                Record r = (Record) t._2();
                got.add(r.getField(0).getUnderlyingValue() + "=" + r.getField(1).getUnderlyingValue());
            }
            assertEquals(List.of("a=4", "b=2"), got);

            // Closing the locator also unregisters it, so a later lookup gives null.
            locations.getCacheLocator("e1").close();
            assertNull(locations.getCacheLocator("e1"));
            // The RDD is released and the cache dropped; a new cacheOf for e1 then no longer finds
            // anything by location.
            new CloseableRDD(rdd).close();
            provider.uncache("e1");
            assertNull(((CacheData<?>) provider.cacheOf("e1")).get(file));
        } finally {
            server.stop();
        }
    }

    @Test
    void pySparkScriptRunsAndItsMonitorReports() throws Exception {
        ServerMain server = start();
        try {
            File data = tmp.resolve("lines.txt").toFile();
            Files.write(data.toPath(), "x\ny\nz\n".getBytes());
            // A copy-on-write list, because the monitor adds to it from Spark's thread while the
            // test thread reads it.
            List<Float> progress = new java.util.concurrent.CopyOnWriteArrayList<>();
            // A proxy tracker records the percent of each notifyProgress call and returns null
            // from every method.
            ExecutionTracker tracker = (ExecutionTracker) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ExecutionTracker.class}, (p, m, a) -> {
                    if (m.getName().equals("notifyProgress")) {
                        progress.add(((ExecutionProgress) a[0]).getPercent());
                    }
                    return null;
                });
            ContextProperties props = new ContextProperties();
            props.put("input", data.getPath());
            // The script joins the py4j gateway on the port given in its environment, counts the
            // input's lines through the context's Spark context and sends the count as a DATA
            // passage.
            props.put("script", String.join("\n",
                "import os",
                "from py4j.java_gateway import JavaGateway, GatewayClient",
                "gw = JavaGateway(GatewayClient(port=int(os.environ['PYSPARK_GATEWAY_PORT'])), auto_convert=True)",
                "ctx = gw.entry_point",
                "n = ctx.getSparkContext().textFile(ctx.getProperties().get('input')).count()",
                "print('counted', n)",
                "ctx.addOut('DATA', str(n))"));
            PySparkExecutionResult result = new PySparkExecutor().init("e2", props)
                .addSparkMonitor(new PySparkJobMonitor(tracker, 1)).execute().getExecutionResult();
            // The result's error text is the assertion message, so a failing script shows why.
            assertTrue(result.isSuccessful(), result.getError());
            Passage out = result.iterator().next();
            assertEquals(Passage.Type.DATA, out.getMsgType());
            // The input has three lines, so the count passed back is "3".
            assertEquals("3", out.getMsg());
            // Spark's listener bus reports the job end on its own thread, possibly after the script returns.
            for (int i = 0; i < 100 && progress.isEmpty(); i++) {
                Thread.sleep(100);
            }
            // Exactly one progress report, with a percent strictly between 0 and 1.
            assertEquals(1, progress.size());
            assertTrue(progress.get(0) > 0f && progress.get(0) < 1f);
            // The executor's temp folder for e2 is removed once the run ends.
            assertFalse(tmp.resolve("temp/e2").toFile().exists());

            // A script that exits with code 3 gives an unsuccessful result whose exit value is 3.
            props.put("script", "raise SystemExit(3)");
            result = new PySparkExecutor().init("e3", props).execute().getExecutionResult();
            assertFalse(result.isSuccessful());
            assertEquals(3, result.exitValue());
        } finally {
            server.stop();
        }
    }
}
