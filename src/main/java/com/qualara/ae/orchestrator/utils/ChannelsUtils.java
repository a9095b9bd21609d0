/*
 * Turns a file location into a record channel. asInputStream opens a file through the registered
 * file system, using a user-bound instance when the location names a user.
 * buildRecordChannelFileLocInfo first checks that some parser can read the file, then gathers the
 * file itself or a folder's part files. It wraps a lazy iterator over them into a channel. The
 * iterator opens each file only when the previous one runs out of records, so nothing is read
 * until the channel is pulled.
 */
package com.qualara.ae.orchestrator.utils;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelFileLocInfo;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.utilities.classloading.ClassLoadingUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * Files as record channels.
 */
public class ChannelsUtils {

    private ChannelsUtils() {
    }

    public static InputStream asInputStream(FileLocInfo file) {
        FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
        if (file.getUser() != null) {
            fs = fs.createWithUser(file.getUser());
        }
        return fs.readFile(file.getPath());
    }

    /**
     * The file as a channel of its records, read by the parser its read settings name ("parser"
     * class), else by the parser registered for its extension; null when there is no such parser.
     * A folder (the part files of a job) gives the records of its files in name order, each read
     * by a parser of its own; names starting with "." or "_" are left out.
     */
    public static RecordChannelFileLocInfo buildRecordChannelFileLocInfo(FileLocInfo file, DataModel dataModel, String name) {
        final IODataService io = ServiceRegistrar.get().getServiceOrNull(IODataService.class);
        // The "parser" read setting is cast to Properties; its "class" entry names the Parser to
        // instantiate for each file.
        Properties parserInfo = (Properties) file.getReadProps().get("parser");
        final String parserClass = parserInfo != null ? parserInfo.getProperty("class") : null;
        String last = file.getPath().lastPart();
        int dot = last.lastIndexOf('.');
        // The text after the last dot of the final path part: "part.csv" gives "csv", "a.tar.gz"
        // gives "gz", and a name with no dot gives null.
        final String ext = dot < 0 ? null : last.substring(dot + 1);
        // Returns before the file system is touched. Without a parser class, an IODataService, an
        // extension and a parser registered for it are all needed.
        if (parserClass == null && (io == null || ext == null || !io.hasRegisteredParser(ext))) {
            return null;
        }
        final Properties props = new Properties();
        // Every parser is initialised with this copy, not with the location's own settings.
        props.putAll(file.getReadProps());
        final List<FileLocInfo> files = new ArrayList<FileLocInfo>();
        FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
        if (file.getUser() != null) {
            fs = fs.createWithUser(file.getUser());
        }
        // For a folder, the extension checked above is the folder's own, and that parser is used
        // for each of its files.
        if (fs.getMetaData(file.getPath()).isDir()) {
            List<String> names = new ArrayList<String>();
            for (Path entry : fs.readFolder(file.getPath())) {
                names.add(entry.lastPart());
            }
            // Sorting keeps the record order stable, e.g. "part-00000" before "part-00001".
            Collections.sort(names);
            for (String n : names) {
                if (!n.startsWith(".") && !n.startsWith("_")) {
                    files.add(file.withPath(file.getPath().appendPart(n)));
                }
            }
        } else {
            files.add(file);
        }
        Iterable<Record> records = new Iterable<Record>() {
            // Each call starts a fresh pass that opens the files again from the first.
            public Iterator<Record> iterator() {
                return new Iterator<Record>() {
                    private int next;
                    // Empty, so the first hasNext opens the first file.
                    private Iterator<Record> current = Collections.<Record>emptyIterator();

                    public boolean hasNext() {
                        // A loop, so files whose parser yields nothing are passed over. Example:
                        // with files a (0 records) and b (2 records), the first hasNext opens a,
                        // finds nothing, opens b and returns true.
                        while (!current.hasNext() && next < files.size()) {
                            // A new parser for each file, since init binds a parser to one input
                            // stream.
                            Parser parser = parserClass != null ? ClassLoadingUtils.makeInstance(Parser.class, parserClass)
                                    : io.createParser(ext);
                            parser.init(asInputStream(files.get(next++)), props);
                            current = parser.iterator();
                        }
                        return current.hasNext();
                    }

                    public Record next() {
                        // Calling hasNext here also moves on to the next file when the current one
                        // is exhausted.
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        return current.next();
                    }
                };
            }
        };
        return new RecordChannelFileLocInfo(file, AFUtils.iterableToRecordChannel(name, dataModel, records));
    }
}
