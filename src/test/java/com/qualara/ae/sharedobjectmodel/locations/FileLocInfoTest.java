/*
 * Checks that a file location keeps its path, branch, attributes and nested read settings when
 * written to and read back from its binary form. It also checks that the with-methods return new
 * objects and leave the source unchanged.
 */
package com.qualara.ae.sharedobjectmodel.locations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.qualara.utilities.path.Path;

class FileLocInfoTest {

    @Test
    void readSettingsSurviveTheBinaryFormAndCopiesAreIndependent() throws Exception {
        Properties parser = new Properties();
        parser.setProperty("class", "com.example.CsvParser");
        Properties deps = new Properties();
        deps.setProperty("location", "data/a.csv");
        // The parser settings go in with put, not setProperty, so a Properties value is nested
        // inside the read settings; the assertion after the read shows that nesting survives.
        deps.put("parser", parser);
        // No path is passed, yet after the read getPath gives data/a.csv, so the path here comes
        // from the "location" read setting.
        FileLocInfo loc = new FileLocInfo(Map.of("type", "csv"), deps).withBranch("b1");
        assertFalse(loc.isAbsolutePath());
        assertTrue(new FileLocInfo(new Path("file:///tmp/x")).isAbsolutePath());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        loc.write(new DataOutputStream(bytes));
        // The no-argument instance starts with a null path, as the last assertion shows, and gets
        // all its state from read.
        FileLocInfo back = new FileLocInfo();
        back.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(new Path("data/a.csv"), back.getPath());
        assertEquals("b1", back.getBranch());
        assertEquals("csv", back.getAttributes().get("type"));
        assertEquals("com.example.CsvParser", ((Properties) back.getReadProps().get("parser")).getProperty("class"));

        // withPath returns a new location with an absolute path, while back keeps its relative
        // one.
        FileLocInfo moved = back.withPath(new Path("/other/b.csv"));
        assertEquals(new Path("data/a.csv"), back.getPath());
        assertTrue(moved.isAbsolutePath());
        DataModelFileLocInfo dm = new DataModelFileLocInfo(new Path("dm.xml"));
        // withBranch on the subclass must keep the subclass type rather than fall back to
        // FileLocInfo.
        assertTrue(dm.withBranch("x") instanceof DataModelFileLocInfo);
        assertNull(new FileLocInfo().getPath());
    }
}
