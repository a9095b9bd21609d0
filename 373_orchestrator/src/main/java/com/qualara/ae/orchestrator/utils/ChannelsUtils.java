package com.qualara.ae.orchestrator.utils;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelFileLocInfo;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.services.ServiceRegistrar;

import com.qualara.datarecord.Record;
import com.qualara.utilities.path.Path;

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
     * with a "name"), else by the one registered for its extension; a folder (the parts a job
     * wrote) gives the records of its files in name order, those whose names start with "_" or "."
     * left out. Null when there is no such parser.
     */
    public static RecordChannelFileLocInfo buildRecordChannelFileLocInfo(final FileLocInfo file, DataModel dataModel, String name) {
        final IODataService io = ServiceRegistrar.get().getServiceOrNull(IODataService.class);
        Object parserProps = file.getReadProps().get("parser");
        String last = file.getPath().lastPart();
        int dot = last.lastIndexOf('.');
        final String parserName = parserProps instanceof Properties && ((Properties) parserProps).getProperty("name") != null
                ? ((Properties) parserProps).getProperty("name") : dot < 0 ? null : last.substring(dot + 1);
        if (io == null || parserName == null || !io.hasRegisteredParser(parserName)) {
            return null;
        }
        final FileSystemProvider fs = file.getUser() != null
                ? ServiceRegistrar.get().getService(FileSystemProvider.class).createWithUser(file.getUser())
                : ServiceRegistrar.get().getService(FileSystemProvider.class);
        final List<Path> files = new ArrayList<Path>();
        if (fs.exists(file.getPath()) && fs.getMetaData(file.getPath()).isDir()) {
            for (Path entry : fs.readFolder(file.getPath())) {
                Path p = file.getPath().appendPart(entry.lastPart());
                if (!entry.lastPart().startsWith("_") && !entry.lastPart().startsWith(".") && !fs.getMetaData(p).isDir()) {
                    files.add(p);
                }
            }
        } else {
            files.add(file.getPath());
        }
        final Properties props = new Properties();
        props.putAll(file.getReadProps());
        Iterable<Record> records = new Iterable<Record>() {
            public Iterator<Record> iterator() {
                return new Iterator<Record>() {
                    private final Iterator<Path> next = files.iterator();
                    private Iterator<Record> current = Collections.<Record>emptyList().iterator();

                    public boolean hasNext() {
                        while (!current.hasNext() && next.hasNext()) {
                            Parser parser = io.createParser(parserName);
                            parser.init(fs.readFile(next.next()), props);
                            current = parser.iterator();
                        }
                        return current.hasNext();
                    }

                    public Record next() {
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
