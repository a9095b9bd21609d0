/*
 * Exercises three parts of the analytic framework API. First, an execution stream of two
 * components is built, written to XML, read back, checked for its connection graph and nested
 * parameters, and then masked by parameter name. Second, a zip container is written with one entry
 * and reopened for reading. Third, a one-shot record source wrapped in a caching channel is read
 * twice. The tests share only the temporary folder JUnit creates, so they can run in any order.
 */
package com.qualara.analyticframework.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.qualara.analyticframework.api.container.ContainerEntry;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.container.zip.ZipWriteContainer;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.pull.CacheableRecordChannelWrapper;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.api.stream.Components;
import com.qualara.analyticframework.api.stream.ContainerConnections;
import com.qualara.analyticframework.api.stream.DataConnections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.commons.ParametersObfuscator;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.Record;
import com.qualara.utilities.functional.Tuple2;

class ExecutionStreamTest {

    /**
     * JUnit fills this with a fresh directory for each test and deletes it afterwards, so the zip
     * written below needs no cleanup.
     */
    @TempDir
    java.nio.file.Path tmp;

    @Test
    void streamGraphAndNestedParametersSurviveTheXmlFormAndSecretsAreHidden() {
        // inputData nests a struct inside a list, so the round trip must keep two levels of
        // structure; read back, its raw value is a List whose elements are Maps keyed by member
        // name.
        Parameter input = new Parameter("inputData", new ListParamValue(new ParamValue[] {
                new StructParamValue(Parameter.makeStringParam("location", "/d/a.csv"), new Parameter("isAbsolute", new BoolParamValue(true))) }));
        // Component "0" also carries a "connection" string; that is the parameter masked later,
        // and "pw" is simply the text checked before and after masking.
        StreamComponent read = new StreamComponent.Builder().setId("0").setModuleId("dataread").setComponentId("dataread")
                .setParameters(new Parameters(input, Parameter.makeStringParam("connection", "pw"))).build();
        StreamComponent write = new StreamComponent.Builder().setId("1").setModuleId("datawrite").setComponentId("datawrite")
                .setParameters(new Parameters(Parameter.makeIntParam("n", 3))).build();
        // Edges: 0 feeds 1, and both 0 and 1 also feed the "application" sink. Only 1 has a
        // container connection. The test expects {0} as the start node, since nothing feeds it,
        // and {0} alone as the intermediate output, since it is the only node that feeds both
        // another component and the sink.
        ExecutionStream s = new ExecutionStream("s", new Components(read, write),
                new DataConnections().connect("0", "1").connect("0", "application").connect("1", "application"),
                new ContainerConnections().connect("1", Collections.singleton("application")));
        assertEquals(Collections.singleton("0"), s.getDataConnections().getStartNodes());
        assertEquals(Collections.singleton("0"), s.getDataConnections().getIntermediateOutputs());

        // Reading into a blank stream and serialising it again must give identical text, which
        // shows the XML form carries everything written, not merely that parsing succeeds.
        ExecutionStream back = new ExecutionStream();
        back.fromXMLString(s.toXmlString());
        assertEquals(s.toXmlString(), back.toXmlString());
        assertEquals(Set.of("0", "1"), back.getDataConnections().getOutputNodes());
        Parameter in = back.getComponents().get("0").getParameters().get("inputData");
        // The cast path runs raw list value, then first element, which the reader returns as a Map
        // from member name to raw value.
        Map<?, ?> file = (Map<?, ?>) ((java.util.List<?>) in.getValue().getRawValue()).get(0);
        assertEquals("/d/a.csv", file.get("location"));
        assertEquals(Boolean.TRUE, file.get("isAbsolute"));
        // The int parameter must come back as an Integer 3, because assertEquals boxes the literal
        // to Integer; a Long would not compare equal.
        assertEquals(3, back.getComponents().get("1").getParameters().get("n").getValue().getRawValue());

        // The masking call returns a separate stream: the named parameter reads "****" in the
        // copy, while the original s still holds "pw".
        ExecutionStream hidden = ParametersObfuscator.obfuscate(s, "connection");
        assertEquals("****", hidden.getComponents().get("0").getParameters().get("connection").getValue().getRawValue());
        assertEquals("pw", s.getComponents().get("0").getParameters().get("connection").getValue().getRawValue());
    }

    @Test
    void zipContainerKeepsEntriesAndAttributes() throws IOException {
        // The archive is c.zip under the temporary folder, with container-level metadata name=c
        // that the reader must return.
        ZipWriteContainer w = new ZipWriteContainer("c.zip", tmp.toString(), new MetaData(new Tuple2<String, String>("name", "c")));
        w.open();
        // try-with-resources closes the entry stream before w.close(), so the entry's bytes are
        // complete before the archive is finished.
        try (OutputStream os = w.createEntry(new ContainerEntry("model.xml", new MetaData(Map.of("mime-type", "text/xml"))))) {
            os.write("<m/>".getBytes(StandardCharsets.UTF_8));
        }
        w.close();
        // asReadableContainer reopens the same archive; open() must be called before any read.
        try (ReadableContainer r = w.asReadableContainer()) {
            r.open();
            assertEquals("c", r.getMetaData().getAttribute("name"));
            // Comparing as lists checks that exactly one entry exists and that it is model.xml.
            assertEquals(Arrays.asList("model.xml"), Arrays.asList(r.getEntriesSet().toArray()));
            // The mime-type lookup finds the entry through its metadata, not through its name.
            assertEquals("<m/>", new String(r.getEntryByMimeType("text/xml").getData().readAllBytes(), StandardCharsets.UTF_8));
            // An unknown entry name is expected to give null, not an exception.
            assertNull(r.getEntry("other"));
        }
    }

    @Test
    void aCachedOneShotChannelGivesAllItsRecordsAfterAnAbandonedFirstPass() {
        // A plain iterator can be walked only once, and the lambda hands back this same iterator
        // on every call. Without caching, a second pass would resume after record 1 and yield only
        // 2 and 3.
        final Iterator<Record> once = Arrays.<Record>asList(rec(1), rec(2), rec(3)).iterator();
        RecordChannel ch = new CacheableRecordChannelWrapper(AFUtils.iterableToRecordChannel("c", null, () -> once));
        // The first pass reads record 1 and is then abandoned; the test expects the underlying
        // value as a Long, hence 1L.
        assertEquals(1L, ch.getRecordIterator().next().getField(0).getUnderlyingValue());
        List<Object> all = new ArrayList<Object>();
        // The second iterator must replay the cached record 1 and then pull 2 and 3 from the
        // source, giving [1, 2, 3].
        for (RecordIterator<?> it = ch.getRecordIterator(); it.hasNext();) {
            all.add(it.next().getField(0).getUnderlyingValue());
        }
        assertEquals(Arrays.asList(1L, 2L, 3L), all);
    }

    /**
     * A minimal record in which every position returns an IntVal of v; only field 0 is read here.
     */
    private static Record rec(final long v) {
        return new Record() {
            public DataVal getField(int pos) {
                return new IntVal(v);
            }

            public int getNumFields() {
                return 1;
            }
        };
    }
}
