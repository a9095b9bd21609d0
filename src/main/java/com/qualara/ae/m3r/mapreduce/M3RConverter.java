/*
 * Serializes Binary keys and values to byte arrays and back for the M3R Converter interface, using
 * the same format for keys and values. Each buffer starts with a boolean: true means a one-byte
 * class id from ClassMap follows, and false means the class name follows as modified UTF-8. The
 * Binary instance then writes or reads its own fields. Deserializing creates the class
 * reflectively before calling readFields. Any failure in either direction is rethrown as a
 * LocException with ANALYTIC_EXECUTION_FAILED.
 */
package com.qualara.ae.m3r.mapreduce;

import com.ibm.m3r.java.Converter;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.mapreduce.common.ClassMap;
import com.qualara.mapreduce.Binary;
import com.qualara.utilities.classloading.ClassLoadingUtils;
import com.qualara.utilities.i18n.LocException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;

/**
 * Class to serialize/deserialize binary data for the 
 * M3R Library
 *
 */
public class M3RConverter implements Converter<Binary, Binary> {

    @Override
    public Binary deserializeKey(byte[] buf) {
        return deserializeBinary(buf);
    }

    @Override
    public Binary deserializeValue(byte[] buf) {
        return deserializeBinary(buf);
    }

    @Override
    public byte[] serializeKey(Binary bin) {
        return serializeBinary(bin);
    }

    @Override
    public byte[] serializeValue(Binary bin) {
        return serializeBinary(bin);
    }

    /**
     * Reads the same layout that serializeBinary writes: flag, then either the class id or the
     * class name, then the object's own fields.
     */
    private Binary deserializeBinary(byte[] buf) {
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(buf);
            DataInput in = new DataInputStream(bin);
            boolean flag = in.readBoolean();
            Binary binary = null;
            if (flag) {
                // The id is read with readByte, matching the single byte written through byteValue
                // in serializeBinary.
                int index = in.readByte();
                binary = 
                    (Binary)ClassLoadingUtils.makeInstance(ClassMap.getClass(index));
            }
            else {
                String name = in.readUTF();
                binary =
                    (Binary)ClassLoadingUtils.makeInstance(Binary.class, name);
            }
            // The instance is created empty, so its state comes only from readFields.
            binary.readFields(in);
            return binary;
        }
        catch (Exception e) {
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, e);
        }
    }
        
    private byte[] serializeBinary(Binary bin) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutput out = new DataOutputStream(bout);
            Class<? extends Binary> binaryInstanceClass = bin.getClass();
            // A null id means ClassMap has no entry for this class, and the full class name is
            // written instead.
            Integer binaryInstanceClassId = ClassMap.getClassId(binaryInstanceClass);
            boolean flag = binaryInstanceClassId != null;
            out.writeBoolean(flag);
            if (flag) {
                out.writeByte(binaryInstanceClassId.byteValue());
            }
            else {
                out.writeUTF(binaryInstanceClass.getName());
            }
            bin.writeFields(out);
            return bout.toByteArray();
        }
        catch (Exception e) {
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED, e);
        }
    }
}
