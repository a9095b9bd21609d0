/*
 * Checks which map-reduce job runner MapReduceSelectorImpl picks from runners registered in a
 * MapReduceRegistrarImpl, by job size, input kind, a filter function and the configured
 * preference. Shell context, runners, system info and jobs are dynamic proxies that answer only
 * the methods the selector is given. Settings load the default properties without the preferred
 * runner before each test and restore the defaults after it, together with removing the registrar
 * service.
 */
package com.qualara.ae.orchestrator.mapreduce;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.qualara.ae.asl.compiler.AslRuntime;
import com.qualara.ae.asl.compiler.codegen.AslDef;
import com.qualara.ae.asl.compiler.terms.Asl;
import com.qualara.ae.embedded.DefaultProperties;
import com.qualara.ae.executionshelldef.ShellContext;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelLocInfo;
import com.qualara.mapreduce.MapReduceRegistrar;
import com.qualara.mapreduce.MapReduceSelector;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.JobRunner;
import com.qualara.mapreduce.job.JobRunnerBuilder;
import com.qualara.mapreduce.job.JobSizeMeta;
import com.qualara.mapreduce.job.MapReduceJob;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.services.ServiceRegistrar;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MapReduceSelectorTest {

    private final MapReduceRegistrar registrar = new MapReduceRegistrarImpl();
    private final MapReduceSelector selector = new MapReduceSelectorImpl();
    /**
     * The context answers only getAslRuntime; every other method returns null.
     */
    private final ShellContext ctx = proxy(ShellContext.class, "getAslRuntime",
            new AslRuntime(new Asl(new AslDef(null), null)));

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, String method, Object answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (p, m, a) -> m.getName().equals(method) ? answer : null);
    }

    private static JobRunner register(MapReduceRegistrar registrar, String name) {
        // The runner's system info reports the given name, and the builder is registered under the
        // same name; the runner is returned so tests can compare by identity.
        JobRunner runner = proxy(JobRunner.class, "getSystemInfo", proxy(MapReduceSystemInfo.class, "getName", name));
        registrar.registerMapReduceRunner(new JobRunnerBuilder() {
            public String getName() { return name; }
            public JobRunner build() { return runner; }
        });
        return runner;
    }

    /** A job of the given input size (bytes) over the given locations. */
    private static MapReduceJob job(long size, Collection<LocInfo> inputs) {
        JobProperties props = new JobProperties();
        // The proxy also implements JobSizeMeta, so the selector can read the job's total size
        // through getTotalSize.
        return (MapReduceJob) Proxy.newProxyInstance(MapReduceJob.class.getClassLoader(),
                new Class<?>[] { MapReduceJob.class, JobSizeMeta.class }, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getProperties": return props;
                        case "getInputLocations": return inputs;
                        case "getTotalSize": return size;
                        default: return null;
                    }
                });
    }

    @BeforeEach
    void settings() {
        // the program's defaults, but no preferred runner, so that the size rules decide
        Properties props = new DefaultProperties();
        props.remove("preferred.mapreduce");
        Config.load(props);
    }

    @AfterEach
    void restore() {
        // Removes the registrar and reloads the defaults so that neither leaks into other tests.
        ServiceRegistrar.get().removeService(MapReduceRegistrar.class);
        Config.load(new DefaultProperties());
    }

    @Test
    void picksTheRegisteredRunnerAndReportsNone() {
        ServiceRegistrar.get().registerService(MapReduceRegistrar.class, registrar);
        // With no runner registered the selector returns null.
        assertNull(selector.selectMapReduce(ctx, job(10, new ArrayList<>())));

        JobRunner m3r = register(registrar, "m3r");
        // 1L << 40 is 1,099,511,627,776 bytes; with m3r as the only runner it is picked even for
        // this size.
        assertSame(m3r, selector.selectMapReduce(ctx, job(1L << 40, new ArrayList<>())));

        JobRunner hadoop = register(registrar, "hadoop");
        // With hadoop registered as well, the large job goes to hadoop while a 10-byte job still
        // goes to m3r.
        assertSame(hadoop, selector.selectMapReduce(ctx, job(1L << 40, new ArrayList<>())));
        assertSame(m3r, selector.selectMapReduce(ctx, job(10, new ArrayList<>())));
        Function1<JobRunner, Boolean> refuse = r -> false;
        // With a filter that answers false for every runner, the 10-byte job goes to hadoop
        // instead of m3r.
        assertSame(hadoop, selector.selectMapReduce(ctx, job(10, new ArrayList<>()), refuse));
        // a record-channel input can only run in this process
        Collection<LocInfo> channel = new ArrayList<>();
        channel.add(new RecordChannelLocInfo(null));
        assertSame(m3r, selector.selectMapReduce(ctx, job(1L << 40, channel)));
        // the program's default prefers m3r
        Config.load(new DefaultProperties());
        // With the default preference loaded, even the large job goes to m3r.
        assertSame(m3r, selector.selectMapReduce(ctx, job(1L << 40, new ArrayList<>())));
    }
}
