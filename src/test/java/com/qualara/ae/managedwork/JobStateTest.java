/*
 * Checks that JobInitialState and JobResumeState come back intact after being written and read
 * through their Externalizable methods. A fresh instance from the no-argument constructor is the
 * target of each read. The round trip calls writeExternal and readExternal directly on object
 * streams, so it exercises the classes' own field encoding.
 */
package com.qualara.ae.managedwork;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class JobStateTest {

    /**
     * Closing the output stream flushes the bytes before they are read. empty is filled in place
     * by readExternal and returned, so the caller gets the same object it passed in.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Externalizable> T roundTrip(T state, T empty) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            state.writeExternal(out);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            empty.readExternal(in);
        }
        return empty;
    }

    @Test
    void initialAndResumeStatesComeBackAsWritten() throws Exception {
        Properties props = new Properties();
        props.setProperty("sort.fields.list", "a,b");
        User user = new User(new Consumer("acme"), "bob");
        // Fixed values, including a non-default locale and false for asynchronous, so each field
        // is checked against a known value after the trip.
        ExecutionInfo info = new ExecutionInfo() {
            public String getProgram() { return "stream s = read('x.csv')"; }
            public String getProject() { return "p1"; }
            public Locale getLocale() { return Locale.FRENCH; }
            public boolean isAsynchronous() { return false; }
        };

        // The initial state carries the properties, the user and the execution info; each getter
        // is checked below.
        JobInitialState init = roundTrip(new JobInitialState(props, user, info), new JobInitialState());
        assertEquals("a,b", init.getProperties().getProperty("sort.fields.list"));
        assertEquals("bob", init.getUser().getName());
        assertEquals("stream s = read('x.csv')", init.getExecutionInfo().getProgram());
        assertEquals("p1", init.getExecutionInfo().getProject());
        assertEquals(Locale.FRENCH, init.getExecutionInfo().getLocale());
        assertEquals(false, init.getExecutionInfo().isAsynchronous());
        // a state read back can be written again
        assertEquals("p1", roundTrip(init, new JobInitialState()).getExecutionInfo().getProject());

        // The resume state carries a GUID in place of execution info.
        JobResumeState resume = roundTrip(new JobResumeState(props, user, "g-1"), new JobResumeState());
        assertEquals("g-1", resume.getGUID());
        assertEquals("acme", resume.getUser().getConsumer().getName());
        assertEquals("a,b", resume.getProperties().getProperty("sort.fields.list"));
    }
}
