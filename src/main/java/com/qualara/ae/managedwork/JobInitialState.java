/*
 * Captures a job's starting properties, user and execution details so they can pass through Java
 * object serialization and be rebuilt on the other side. A caller builds it with the
 * three-argument constructor, and serialization then calls writeExternal. Deserialization calls
 * the no-argument constructor and then readExternal, which reads the same fields in the same
 * order. The properties travel as one byte array in Properties text form, and the user writes and
 * reads itself. The six execution values are written one by one and rebuilt into the private
 * ExecInfo holder, so the received object holds an ExecInfo rather than the sender's ExecutionInfo
 * object.
 */
package com.qualara.ae.managedwork;

import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.security.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Locale;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides the ability to capture the initial state of a job
 * in an Externalizable class.
 */
public class JobInitialState implements Externalizable {

    /**
     * Checked against the stream's class descriptor on deserialization, so changing it makes
     * previously written instances unreadable.
     */
    private static final long serialVersionUID = 3720973175883293189L;

    /**
     * Stays null only between the no-argument constructor and readExternal, which is the case
     * toString checks for.
     */
    private Properties ivInitialState = null;
    private User user;
    private ExecutionInfo executionInfo;
    /**
     * Not written by writeExternal, so every instance, including one built during deserialization,
     * creates its own logger at construction.
     */
    private final Logger log = LogManager.getLogger(JobInitialState.class);

    /**
     * Needed by Externalizable
     */
    public JobInitialState() {
        // Fields are still unset here, so toString takes its null branch.
        if (log.isEnabled(Level.DEBUG)) {
            log.debug("JobInitialState.<defaultConstructor>" + this.toString());
        }
    }

    public JobInitialState(Properties props, User user, ExecutionInfo executionInfo) {
        // A null props is replaced by an empty Properties so that writeExternal's store call has
        // an object to work on; a non-null props is kept by reference, not copied.
        if (props == null) {
            ivInitialState = new Properties();
        } else { // npe check
            ivInitialState = props;
        }
        this.user = user;
        this.executionInfo = executionInfo;
        if (log.isEnabled(Level.DEBUG)) {
            log.debug("JobInitialState.<NonDefaultConstructor>" + this.toString());
        }
    }

    /**
     * Returns the held object itself, so a caller's changes show up in a later writeExternal.
     */
    public Properties getProperties() {
        return ivInitialState;
    }

    public User getUser() {
        return user;
    }
    
    public ExecutionInfo getExecutionInfo() {
        return executionInfo;
    }

    public String toString() {
        if (ivInitialState == null) {
            return super.toString() + ": initialStateInstanceId=null";
        } else {
            // Calls getName on user, so this branch needs a non-null user.
            return super.toString() + ": initialStateInstanceId=" + ivInitialState.toString() + ", user=" + user.getName();
        }
    }
    
    /**
     * Write out the properties, user and executionInfo into the specified stream
     * @param out
     * @throws IOException
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        if (log.isEnabled(Level.DEBUG)) {
            log.debug("writing locale=" + executionInfo.getLocale() + " to stream");
        }
        // The properties are first turned into a byte array so the outer stream sees a single
        // byte[] object; readExternal unwraps it the same way with load.
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ObjectOutputStream outStream = new ObjectOutputStream(outBytes);
        ivInitialState.store(outStream, null);
        out.writeObject(outBytes.toByteArray());
        // User writes its own form, and User.extract in readExternal must consume exactly what
        // this writes.
        user.write(out);
        // The order coreDump, description, locale, program, project, asynchronous must match the
        // argument order readExternal passes to ExecInfo.
        out.writeBoolean(executionInfo.coreDump());
        out.writeObject(executionInfo.getDescription());
        out.writeObject(executionInfo.getLocale());
        out.writeObject(executionInfo.getProgram());
        out.writeObject(executionInfo.getProject());
        out.writeBoolean(executionInfo.isAsynchronous());
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Throws ClassCastException if the stream does not hold a byte[] at this position.
        byte[] inBytes = (byte[]) in.readObject();

        ByteArrayInputStream inBStr = new ByteArrayInputStream(inBytes);
        ObjectInputStream inStream = new ObjectInputStream(inBStr);
        ivInitialState = new Properties();
        ivInitialState.load(inStream);

        user = User.extract(in);

        // Java evaluates arguments left to right, so the six reads happen in the written order and
        // land in ExecInfo's coreDump, desc, loc, asl, project, async parameters.
        executionInfo =  new ExecInfo(in.readBoolean(), (String)in.readObject(), 
            (Locale)in.readObject(), (String)in.readObject(), (String)in.readObject(), 
            in.readBoolean());

        if (log.isEnabled(Level.DEBUG)) {
            log.debug("JobInitialState.readExternal: instanceID=" + this.toString() +
                ", executionInfo instance=" + executionInfo.toString());
        }
    }

    /**
     * Private class to hold our state in
     */
    private class ExecInfo extends ExecutionInfo {
        /**
         * Holds the value read from the program slot and is returned by getProgram.
         */
        String asl;
        String project;
        String desc;
        Locale loc;
        boolean coreDump;
        boolean async;
        private final Logger log = LogManager.getLogger(ExecInfo.class);

        /**
         * Constructor
         * 
         * @param coreDump - coreDump
         * @param desc - description
         * @param loc - locale
         * @param asl - program
         * @param project - project
         * @param async - true: if the execution is asynchronous
         */
        public ExecInfo(boolean coreDump, String desc, Locale loc, 
            String asl, String project, boolean async) {
            // The constructor only stores the six values; nothing is validated, so nulls read from
            // the stream are kept as they are.
            this.asl = asl;
            this.project = project;
            this.desc = desc;
            this.loc = loc;
            this.coreDump = coreDump;
            this.async = async;
            if (log.isEnabled(Level.DEBUG)) {
                log.debug("<init>: " + 
                    "project=" + project + ", locale=" + loc + ", " + 
                    "coreDump=" + coreDump + ", description=" + desc);
            }
        }

        /**
         * @see com.qualara.ae.client.meta.ExecutionInfo#getProgram()
         */
        public String getProgram() {
            return (asl);
        }

        /**
         * @see com.qualara.ae.client.meta.ExecutionInfo#getProject()
         */
        public String getProject() {
            return (project);
        }

        /**
         * @see com.qualara.ae.client.meta.ExecutionInfo#getDescription()
         */
        public String getDescription() {
            return (desc);
        }

        /**
         * @see com.qualara.ae.client.meta.ExecutionInfo#getLocale()
         */
        public Locale getLocale() {
            return (loc);
        }

        /**
         * @see com.qualara.ae.client.meta.ExecutionInfo#coreDump()
         */
        public boolean coreDump() {
            return (coreDump);
        }

        /**
         * @see com.qualara.ae.client.meta.ExecutionInfo#isAsynchronous()
         */
        public boolean isAsynchronous() {
            return(async);
        }
    }
}
