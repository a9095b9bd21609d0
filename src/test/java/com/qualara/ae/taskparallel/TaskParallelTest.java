/*
 * Runs task-parallel jobs end to end and checks how instruction files are split. The first test
 * boots the orchestrator with the map-reduce modules, and adds the upper component to the registry
 * by wrapping the built-in component provider. A one-pass director then runs a plan of three
 * instructions, each through that component, and the run helper gathers every task's output file
 * and sorts the lines. A second plan also shares a CSV data source with each mapper. The last test
 * reads one instruction file with several maximum split sizes and expects every line exactly once.
 */
package com.qualara.ae.taskparallel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.qualara.ae.asl.compiler.AslRuntime;
import com.qualara.ae.asl.compiler.codegen.AslDef;
import com.qualara.ae.asl.compiler.terms.Asl;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.m3r.M3RFileSplit;
import com.qualara.ae.m3r.mapreduce.M3RJob;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.orchestrator.commands.StartAslExecution;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.taskparallel.job.input.InstructionsRecordReader;
import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.IterativeExecutionDirector;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.TaskParallelPlan;
import com.qualara.analyticframework.directorapi.plans.mixins.MappersShareDataSource;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.MapReduceJob;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaskParallelTest {

    @TempDir
    java.nio.file.Path tmp;

    /** The task: gives its instruction (and any shared rows) back in upper case. */
    static class UpperComponent implements AnalyticComponent {
        public ComponentDescriptor getDescriptor() {
            // The proxy answers every descriptor method whose name ends in "Id" with "upper", and
            // any other method with null.
            return (ComponentDescriptor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ComponentDescriptor.class}, (p, m, a) -> m.getName().endsWith("Id") ? "upper" : null);
        }

        public RecordChannel execute(RecordChannel input, Parameters parameters,
                com.qualara.analyticframework.api.ExecutionContext context) {
            DataModel dm = new DataModel();
            // The output model has a single string field, named task, whatever fields the input
            // has.
            dm.fromXMLString("<DataModel><Fields count=\"1\"><Field name=\"task\" storage=\"string\"/></Fields></DataModel>");
            return new RecordChannel() {
                public String getName() {
                    return "upper";
                }

                public DataModel getDataModel() {
                    return dm;
                }

                // Records are mapped one at a time as they are pulled, and the output ends when
                // the input ends.
                public RecordIterator<Record> getRecordIterator() {
                    RecordIterator<? extends Record> in = input.getRecordIterator();
                    return new RecordIterator<Record>() {
                        public boolean hasNext() {
                            return in.hasNext();
                        }

                        public Record next() {
                            // the values the record has (an instruction, or a row of shared data)
                            Record r = in.next();
                            // Null fields add nothing, so a row with fields x and null gives "X".
                            StringBuilder s = new StringBuilder();
                            for (int i = 0; i < r.getNumFields(); i++) {
                                s.append(r.getField(i).isNull() ? "" : r.getField(i).getUnderlyingValue());
                            }
                            DataVal v = new StringVal(s.toString().toUpperCase());
                            // getField ignores pos and always returns the one upper-cased value,
                            // matching getNumFields of 1.
                            return new Record() {
                                public DataVal getField(int pos) {
                                    return v;
                                }

                                public int getNumFields() {
                                    return 1;
                                }
                            };
                        }
                    };
                }
            };
        }
    }

    /** One task per instruction line, map only. */
    static class UpperPlan implements TaskParallelPlan {
        /**
         * Three instruction streams, each with one newline-terminated line, give three map tasks
         * under the name "letters".
         */
        public Tuple2<String, Collection<InputStream>> getMapperInstructions() {
            List<InputStream> in = new ArrayList<>();
            for (String i : new String[] {"a\n", "bb\n", "c\n"}) {
                in.add(new ByteArrayInputStream(i.getBytes()));
            }
            return new Tuple2<>("letters", in);
        }

        /**
         * The target count, 3, equals the number of instruction streams.
         */
        public int getNumberOfTargets() {
            return 3;
        }

        /**
         * Each map task runs the upper component locally; the ids must match what the wrapped
         * provider recognises.
         */
        public ExecutionStream getMapStream() {
            return new LocalExecution(new ComponentCode(new StreamComponent.Builder().setId("u").setModuleId("upper")
                .setComponentId("upper").build())).toExecutionStream();
        }

        /**
         * A null reduce stream makes the job map only, so each task's output is written as it is.
         */
        public ExecutionStream getReduceStream() {
            return null;
        }
    }

    /** The plan whose mappers share the data source of the director's input. */
    static class SharingPlan extends UpperPlan implements MappersShareDataSource {
    }

    /** Plans the task-parallel job once and keeps what it gathered. */
    static class OnceDirector implements IterativeExecutionDirector {
        /**
         * Plan returned on every call, so each iteration plans the same job.
         */
        final UpperPlan plan;
        /**
         * Stays null until postAnalyze runs, and finished() depends on that, so the director stops
         * after its first pass.
         */
        DirectorExecutionResults gathered;

        OnceDirector(UpperPlan plan) {
            this.plan = plan;
        }

        public DirectorDescriptor getDescriptor() {
            return null;
        }

        public ExecutionPlan getExecutionPlan() {
            return plan;
        }

        public boolean finished() {
            return gathered != null;
        }

        public int getNumIterationsHint() {
            return 1;
        }

        public DirectorExecutionResults postAnalyze(DirectorExecutionResults results) {
            return gathered = results;
        }
    }

    /**
     * Wraps IOException as unchecked so the reader can be used inside forEach.
     */
    static List<String> readLines(java.nio.file.Path f) {
        try {
            return Files.readAllLines(f);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    void aTaskParallelJobRunsATaskPerInstructionAndGathersTheirOutputs() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("ae.modules", "servicedefs,afcomponentloader,pathservice,localfilesystem,objectstore,notification,"
            + "defaultenvselector,orchestrator,localClient,aslfunctionsprovider,iodata,asbfparser,delimitedparser,"
            + "binreadwriteinjector,asbfwriter,csvwriter,mapreducetaskparallel,m3rmapreduce");
        settings.setProperty("root.folder.path", tmp.resolve("root").toString());
        settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
        ServerMain server = ServerMain.start(settings);
        try {
            ComponentProvider builtIn = ServiceRegistrar.get().getService(ComponentProvider.class);
            AnalyticComponent upper = new UpperComponent();
            // Delegates to the built-in provider for every other id, so dataread and datawrite
            // still resolve.
            ServiceRegistrar.get().registerService(ComponentProvider.class, new ComponentProvider() {
                public AnalyticComponent getComponent(String moduleId, String componentId) {
                    return "upper".equals(componentId) ? upper : builtIn.getComponent(moduleId, componentId);
                }

                public Iterable<AnalyticComponent> getDeployedComponents() {
                    return builtIn.getDeployedComponents();
                }
            });
            assertEquals(List.of("A", "BB", "C"), run(new DirectorCode(new OnceDirector(new UpperPlan())), "out"));

            // mappers sharing a data source see it with their instruction
            java.nio.file.Path shared = Files.writeString(tmp.resolve("shared.csv"), "k\nx\ny\n");
            DirectorCode code = new DirectorCode(new OnceDirector(new SharingPlan()));
            code.addPreOp(new InputDataComponent(new StreamComponent.Builder().setId("r").setModuleId("dataread").setComponentId("dataread")
                .setParameters(new Parameters(Parameter.makeStringParam("location", shared.toString()),
                    Parameter.makeStringParam("hasHeader", "true"))).build(), new FileLocInfo(new Path(shared.toString()))));
            // Each of the 3 tasks gets its instruction plus both shared rows: 3 + 3 × 2 = 9 lines,
            // hence three X and three Y.
            assertEquals(List.of("A", "BB", "C", "X", "X", "X", "Y", "Y", "Y"), run(code, "out2"));
        } finally {
            server.stop();
        }
    }

    /** Runs the code writing to the folder's result.csv; gives the lines each task wrote there, sorted. */
    private List<String> run(DirectorCode code, String folder) throws Exception {
        Path out = new Path(tmp.resolve(folder + "/result.csv").toString());
        Path outDm = new Path(tmp.resolve(folder + "/result.xml").toString());
        // The instance initializer below sets the component's output locations, pointing the data
        // and the model at this folder.
        OutputDataComponent write = new OutputDataComponent(new StreamComponent.Builder().setId("w").setModuleId("datawrite")
            .setComponentId("datawrite").setParameters(new Parameters(Parameter.makeStringParam("dataDestination", out.asUri()),
                Parameter.makeStringParam("dataModelDestination", outDm.asUri()))).build()) {
            {
                dataModelLocation = new DataModelFileLocInfo(outDm);
                outputLocations.add(new FileLocInfo(out));
                outputLocations.add(dataModelLocation);
            }
        };
        // EXECUTE is the only permission given to the user running the job.
        User user = new User(new Consumer("c1"), "u1").withPermissions(Permissions.of(PermissionsDef.EXECUTE));
        // One-element array so the callback can record an error while the variable stays
        // effectively final.
        LocException[] error = new LocException[1];
        // setAsync(false) makes execute return only after the run, so the output can be read right
        // after it.
        ServiceRegistrar.get().getService(AnalyticEngine.class).execute(user, new StartAslExecution.Builder()
            .setCode(code.setPostExecution(new LocalExecution(write)))
            .setAslRuntime(new AslRuntime(new Asl(new AslDef(null), null)))
            .setContextPath(new Path(tmp.toString())).setLocale(Locale.ENGLISH).setAsync(false).build(),
            new ExecutionMonitorBase() {
                public void onError(LocException cause) {
                    error[0] = cause;
                }
            });
        assertNull(error[0]);
        // Each task wrote its output; the director gathered them all.
        List<String> lines = new ArrayList<>();
        // result.csv is a folder holding one part file per task, and their order is not fixed, so
        // lines are gathered from every part and sorted.
        try (java.util.stream.Stream<java.nio.file.Path> parts = Files.list(tmp.resolve(folder + "/result.csv"))) {
            parts.forEach(f -> lines.addAll(readLines(f)));
        }
        java.util.Collections.sort(lines);
        return lines;
    }

    @Test
    void instructionsAreEachReadOnceWhateverTheSplitSize() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("ae.modules", "localfilesystem");
        settings.setProperty("root.folder.path", tmp.toString());
        ServerMain server = ServerMain.start(settings);
        try {
            java.nio.file.Path file = tmp.resolve("t.instructions");
            // 16 bytes in all; the 11-byte second line is longer than a 5- or 1-byte split and
            // must still come back whole.
            Files.writeString(file, "a\nbbbbbbbbbb\ncc\n");
            for (String max : new String[] {"5", "1", "100"}) {
                JobProperties props = new JobProperties();
                props.put("record.reader.class", InstructionsRecordReader.class.getName());
                props.put("mapred.max.split.size", max);
                // The job proxy answers only getProperties, with the split settings; every other
                // method returns null.
                MapReduceJob job = (MapReduceJob) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {MapReduceJob.class}, (p, m, a) -> m.getName().equals("getProperties") ? props : null);
                List<String> read = new ArrayList<>();
                // Splits are read in the order they are returned, so the combined list also checks
                // that line order is kept.
                for (InputSplit split : new M3RFileSplit().getInputSplits(new FileLocInfo(new Path(file.toString())),
                        new M3RJob(job, null))) {
                    try (InstructionsRecordReader reader = new InstructionsRecordReader()) {
                        reader.init(split, null);
                        while (reader.hasNext()) {
                            read.add((String) reader.next().getValue().getField(0).getUnderlyingValue());
                        }
                    }
                }
                // Each size must give the same three lines, with no line dropped, split or read
                // twice.
                assertEquals(List.of("a", "bbbbbbbbbb", "cc"), read, "split size " + max);
            }
        } finally {
            server.stop();
        }
    }
}
