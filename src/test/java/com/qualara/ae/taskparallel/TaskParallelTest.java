package com.qualara.ae.taskparallel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qualara.ae.m3r.M3RFileSplit;
import com.qualara.ae.m3r.mapreduce.M3RJob;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.taskparallel.job.input.InstructionsRecordReader;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.MapReduceJob;
import com.qualara.utilities.path.Path;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaskParallelTest {

    @TempDir
    java.nio.file.Path tmp;

    @Test
    void instructionsAreEachReadOnceWhateverTheSplitSize() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("ae.modules", "localfilesystem");
        settings.setProperty("root.folder.path", tmp.toString());
        ServerMain server = ServerMain.start(settings);
        try {
            java.nio.file.Path file = tmp.resolve("t.instructions");
            Files.writeString(file, "a\nbbbbbbbbbb\ncc\n");
            for (String max : new String[] {"5", "1", "100"}) {
                JobProperties props = new JobProperties();
                props.put("record.reader.class", InstructionsRecordReader.class.getName());
                props.put("mapred.max.split.size", max);
                MapReduceJob job = (MapReduceJob) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {MapReduceJob.class}, (p, m, a) -> m.getName().equals("getProperties") ? props : null);
                List<String> read = new ArrayList<>();
                for (InputSplit split : new M3RFileSplit().getInputSplits(new FileLocInfo(new Path(file.toString())),
                        new M3RJob(job, null))) {
                    try (InstructionsRecordReader reader = new InstructionsRecordReader()) {
                        reader.init(split, null);
                        while (reader.hasNext()) {
                            read.add((String) reader.next().getValue().getField(0).getUnderlyingValue());
                        }
                    }
                }
                assertEquals(List.of("a", "bbbbbbbbbb", "cc"), read, "split size " + max);
            }
        } finally {
            server.stop();
        }
    }
}
