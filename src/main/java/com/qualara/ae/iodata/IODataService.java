package com.qualara.ae.iodata;

import java.util.Collection;

import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.iodatadef.writer.Writer;

/**
 * The registry of parsers and writers. Each is registered under its name and under the MIME types
 * (or file extensions) it supports; a lookup key may be any of these, in any case. Creating one
 * makes a new instance of the registered class.
 */
public interface IODataService {

    void registerParser(String name, Collection<String> mimeTypes, Class<? extends Parser> parserClass);

    /** Removes the parser of that name with its MIME types. */
    void removeParser(String name);

    void registerWriter(String name, Collection<String> mimeTypes, Class<? extends Writer> writerClass);

    /** Removes the writer of that name with its MIME types. */
    void removeWriter(String name);

    /** A new parser for the name, MIME type or extension; null if none is registered. */
    Parser createParser(String nameOrMimeType);

    /** A new writer for the name, MIME type or extension; null if none is registered. */
    Writer createWriter(String nameOrMimeType);

    boolean hasRegisteredParser(String nameOrMimeType);

    boolean hasRegisteredWriter(String nameOrMimeType);

    /** The name the parser class is registered under, or null. */
    String getParserName(Class<? extends Parser> parserClass);

    /** The name the writer class is registered under, or null. */
    String getWriterName(Class<? extends Writer> writerClass);
}
