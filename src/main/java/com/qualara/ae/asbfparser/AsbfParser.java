package com.qualara.ae.asbfparser;

import com.qualara.ae.iodatadef.parser.AtomicDataParser;
import com.qualara.ae.iodatadef.parser.DataModelProvider;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.iodatadef.parser.ParserException;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.RecordBinary;
import com.qualara.datarecord.RecordException;
import com.qualara.utilities.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * Reads what {@code com.qualara.ae.asbfwriter.AsbfWriter} writes: the data model (its XML text as
 * UTF-8, after its byte count), then the records in the form of {@link RecordBinary}. The data model
 * heads the stream, so the stream is read as a whole and never split. A stream that does not start
 * with a data model is reported by init as a {@link ParserException}. The stream is closed when the
 * records end.
 */
public class AsbfParser implements Parser, Closeable, Iterator<Record>, DataModelProvider, AtomicDataParser {

    public static final String NAME = "asbf";

    private static final byte[] XML_START = "<?xml".getBytes(StandardCharsets.US_ASCII);

    private DataInputStream in;

    private DataModel dataModel;

    private Record next;

    @Override
    public void init(InputStream inputStream, Properties properties) {
        in = new DataInputStream(new BufferedInputStream(inputStream));
        try {
            int length = in.readInt();
            byte[] start = length < XML_START.length ? null : in.readNBytes(XML_START.length);
            if (!Arrays.equals(start, XML_START)) {
                throw new IOException("The stream does not start with an ASBF data model");
            }
            byte[] rest = in.readNBytes(length - XML_START.length);
            if (rest.length < length - XML_START.length) {
                throw new IOException("The ASBF data model is cut short");
            }
            dataModel = new DataModel().fromXMLString(new String(start, StandardCharsets.US_ASCII)
                    + new String(rest, StandardCharsets.UTF_8));
        } catch (IOException | IllegalArgumentException e) {
            close();
            throw new ParserException(e);
        }
    }

    @Override
    public DataModel getDataModel() {
        return dataModel;
    }

    @Override
    public Iterator<Record> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        if (next == null && in != null) {
            try {
                in.mark(1);
                if (in.read() < 0) {
                    close();
                } else {
                    in.reset();
                    next = RecordBinary.read(in);
                }
            } catch (IOException | RecordException e) {
                close();
                throw new ParserException(e);
            }
        }
        return next != null;
    }

    @Override
    public Record next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Record record = next;
        next = null;
        return record;
    }

    @Override
    public Properties getMetaData() {
        return new Properties();
    }

    @Override
    public void close() {
        IOUtils.close(in);
        in = null;
    }
}
