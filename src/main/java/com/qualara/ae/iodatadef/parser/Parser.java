package com.qualara.ae.iodatadef.parser;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import com.qualara.ae.iodata.IODataService;
import com.qualara.datarecord.Record;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Reads records from a stream of bytes. An implementation has a public no-argument constructor
 * (the registry creates it by its class); {@link #init} is called once before iterating.
 */
public interface Parser extends Iterable<Record> {

    /** Prepares to read the stream with the given settings (the parser's "config"). */
    void init(InputStream in, Properties properties);

    @Override
    Iterator<Record> iterator();

    /** What the parser found out about the input (e.g. sheet names, record count). */
    Properties getMetaData();

    /** The name this parser's class is registered under in the IO-data registry, or null. */
    default String getName() {
        IODataService service = ServiceRegistrar.get().getServiceOrNull(IODataService.class);
        return service == null ? null : service.getParserName(getClass());
    }
}
