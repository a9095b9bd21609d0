/*
 * Carries a job's properties, identifier string and user through Java object serialization.
 * writeExternal writes the properties as one byte array in Properties text form, then the
 * identifier with writeUTF, then the user. readExternal reads them back in that exact order after
 * the no-argument constructor has run.
 */
package com.qualara.ae.managedwork;

import com.qualara.ae.security.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Properties;

/**
 * This class provides the ability to capture the resume state of a job
 * in an Externalizable class.
 */
public class JobResumeState implements Externalizable {

    private static final long serialVersionUID = 1766364726852044429L;

    private Properties ivInitialState = null;
    private String ivJobGuid;
    private User user;

    /**
     * Needed by Externalizable
     */
    public JobResumeState() {
    }

    public JobResumeState(Properties props, User user, String guid) {
        // props is kept as given with no null check, so it must be non-null before writeExternal
        // calls store on it.
        ivInitialState = props;
        ivJobGuid = guid;
        this.user = user;
    }

    public Properties getProperties() {
        return ivInitialState;
    }

    public String getGUID() {
        return ivJobGuid;
    }

    public User getUser() {
        return user;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ObjectOutputStream outStream = new ObjectOutputStream(outBytes);
        ivInitialState.store(outStream, null);
        out.writeObject(outBytes.toByteArray());
        // writeUTF needs a non-null identifier whose modified UTF-8 form fits in 65535 bytes;
        // readExternal reads it back with readUTF at this same position.
        out.writeUTF(ivJobGuid);
        user.write(out);
    }

    public void readExternal(ObjectInput in) throws IOException,
           ClassNotFoundException {
        byte[] inBytes = (byte[])in.readObject();

        ByteArrayInputStream inBStr = new ByteArrayInputStream(inBytes);
        ObjectInputStream inStream = new ObjectInputStream(inBStr);
        // the properties were written with store(), so they are read back with load()
        this.ivInitialState = new Properties();
        this.ivInitialState.load(inStream);
        this.ivJobGuid = in.readUTF();
        this.user = User.extract(in);
    }

    public String toString() {
        // String concatenation prints unset fields as "null", so this also works on a
        // default-constructed instance.
        return(ivJobGuid + "," + user + "," + ivInitialState);
    }
}
