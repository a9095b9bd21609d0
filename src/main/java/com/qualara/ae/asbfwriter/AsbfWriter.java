package com.qualara.ae.asbfwriter;

import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.RecordBinary;
import com.qualara.utilities.io.RuntimeIOException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Writes records in the ASBF binary form: the data model (its XML text as UTF-8, after its byte
 * count), then each record in the form of {@link RecordBinary}, which keeps every value with its
 * type and its null flag. {@code com.qualara.ae.asbfparser.AsbfParser} reads it back.
 */
public class AsbfWriter implements Writer {

    public static final String NAME = "asbf";

    private DataOutputStream out;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void init(OutputStream outputStream, DataModel dataModel, Properties properties) {
        out = new DataOutputStream(new BufferedOutputStream(outputStream));
        byte[] xml = dataModel.toXmlString().getBytes(StandardCharsets.UTF_8);
        try {
            out.writeInt(xml.length);
            out.write(xml);
        } catch (IOException e) {
            throw new RuntimeIOException(e);
        }
    }

    @Override
    public void write(Record record) {
        RecordBinary.write(record, out);
    }

    /** Ends the output and closes the stream given to init. */
    @Override
    public void close() throws IOException {
        out.close();
    }
}
