package com.qualara.ae.spark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.pyspark.submit.Passage;
import com.qualara.ae.pyspark.submit.PySparkExecutionResult;
import com.qualara.ae.pyspark.submit.PySparkExecutor;
import com.qualara.ae.pyspark.submit.PySparkJobMonitor;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.services.CacheData;
import com.qualara.ae.sharedobjectmodel.services.CacheService;
import com.qualara.ae.spark.caching.CloseableRDD;
import com.qualara.analyticframework.api.ContextProperties;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.spark.api.java.JavaPairRDD;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scala.Tuple2;

class SparkJobsTest {

    @TempDir
    java.nio.file.Path tmp;

    private ServerMain start() throws Exception {
        Properties s = new Properties();
        s.setProperty("ae.modules", "pathservice,sparkmapreduce");
        s.setProperty("root.folder.path", tmp.toString());
        s.setProperty("ae.temp.path", tmp.resolve("temp").toString());
        s.setProperty("spark.driver.python", "/usr/bin/python3");
        s.setProperty("spark.python.path", "stubs/python");
        return ServerMain.start(s);
    }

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

    @Test
    @SuppressWarnings("unchecked")
    void rddIsCachedFoundByLocationAndReleased() throws Exception {
        ServerMain server = start();
        try {
            File dir = tmp.resolve("data").toFile();
            dir.mkdirs();
            Files.write(new File(dir, "part-0").toPath(), "a,1\nb,2\na,3\n".getBytes());
            CacheService.CacheProvider provider = ServiceRegistrar.get().getService(CacheService.class)
                .getCacheProvider("spark");
            CacheData<JavaPairRDD<Binary, Binary>> cache = (CacheData<JavaPairRDD<Binary, Binary>>) provider.cacheOf("e1");
            JavaPairRDD<Binary, Binary> rdd = SparkJobRunner.getSparkContext().textFile(dir + "/part-0")
                .mapToPair(line -> {
                    String[] f = line.split(",");
                    return new Tuple2<Binary, Binary>(new BinRecord(rec(new StringVal(f[0]))),
                        new BinRecord(rec(new StringVal(f[0]), new IntVal(Long.parseLong(f[1])))));
                }).cache();
            cache.cache(List.of(new FileLocInfo(new Path(dir.getPath()))), rdd);

            // A file of the cached folder finds the folder's RDD; another place finds none.
            List<LocInfo> file = List.of(new FileLocInfo(new Path(dir + "/part-0")));
            assertSame(rdd, cache.get(file));
            assertTrue(provider.hasCache(file, "e1"));
            assertFalse(provider.hasCache(List.of(new FileLocInfo(new Path(tmp + "/other/x"))), "e1"));
            List<Object> values = new ArrayList<>();
            for (Record r : cache.iterable(file)) {
                values.add(r.getField(1).getUnderlyingValue());
            }
            assertEquals(List.of(1L, 2L, 3L), values);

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
            List<Float> progress = new java.util.concurrent.CopyOnWriteArrayList<>();
            ExecutionTracker tracker = (ExecutionTracker) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ExecutionTracker.class}, (p, m, a) -> {
                    if (m.getName().equals("notifyProgress")) {
                        progress.add(((ExecutionProgress) a[0]).getPercent());
                    }
                    return null;
                });
            ContextProperties props = new ContextProperties();
            props.put("input", data.getPath());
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
            assertTrue(result.isSuccessful(), result.getError());
            Passage out = result.iterator().next();
            assertEquals(Passage.Type.DATA, out.getMsgType());
            assertEquals("3", out.getMsg());
            // Spark's listener bus reports the job end on its own thread, possibly after the script returns.
            for (int i = 0; i < 100 && progress.isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertEquals(1, progress.size());
            assertTrue(progress.get(0) > 0f && progress.get(0) < 1f);
            assertFalse(tmp.resolve("temp/e2").toFile().exists());

            props.put("script", "raise SystemExit(3)");
            result = new PySparkExecutor().init("e3", props).execute().getExecutionResult();
            assertFalse(result.isSuccessful());
            assertEquals(3, result.exitValue());
        } finally {
            server.stop();
        }
    }
}
