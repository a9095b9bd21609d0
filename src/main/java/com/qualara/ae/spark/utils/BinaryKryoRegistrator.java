package com.qualara.ae.spark.utils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.qualara.mapreduce.Binary;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.spark.serializer.KryoRegistrator;

/**
 * Lets Spark move map-reduce keys and values between tasks: a {@link Binary} is written with its
 * own writeFields and read back into a new instance of its class with readFields.
 */
public class BinaryKryoRegistrator implements KryoRegistrator {

    @Override
    public void registerClasses(Kryo kryo) {
        kryo.addDefaultSerializer(Binary.class, new Serializer<Binary>() {
            @Override
            public void write(Kryo k, Output output, Binary value) {
                try {
                    DataOutputStream out = new DataOutputStream(output);
                    value.writeFields(out);
                    out.flush();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public Binary read(Kryo k, Input input, Class<Binary> type) {
                try {
                    Binary value = type.getDeclaredConstructor().newInstance();
                    value.readFields(new DataInputStream(input));
                    return value;
                } catch (IOException | ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
