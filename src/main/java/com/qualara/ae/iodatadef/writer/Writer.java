package com.qualara.ae.iodatadef.writer;

import java.io.Closeable;
import java.io.OutputStream;
import java.util.Properties;

import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;

/**
 * Writes records to a stream of bytes. An implementation has a public no-argument constructor
 * (the registry creates it by its class); {@link #init} is called once before writing, and
 * {@link #close()} ends the output.
 */
public interface Writer extends Closeable {

    /** The name of the output format (e.g. "csv"). */
    String getName();

    /** Prepares to write records of the data model to the stream with the given settings. */
    void init(OutputStream out, DataModel dataModel, Properties properties);

    void write(Record record);
}
