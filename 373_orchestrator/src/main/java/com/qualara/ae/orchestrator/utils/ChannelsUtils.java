package com.qualara.ae.orchestrator.utils;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelFileLocInfo;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.InputStream;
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
     * The file as a channel of its records, read by the parser registered for its extension, or
     * null when there is no such parser.
     */
    public static RecordChannelFileLocInfo buildRecordChannelFileLocInfo(FileLocInfo file, DataModel dataModel, String name) {
        IODataService io = ServiceRegistrar.get().getServiceOrNull(IODataService.class);
        String last = file.getPath().lastPart();
        int dot = last.lastIndexOf('.');
        if (io == null || dot < 0 || !io.hasRegisteredParser(last.substring(dot + 1))) {
            return null;
        }
        Parser parser = io.createParser(last.substring(dot + 1));
        Properties props = new Properties();
        props.putAll(file.getReadProps());
        parser.init(asInputStream(file), props);
        return new RecordChannelFileLocInfo(file, AFUtils.iterableToRecordChannel(name, dataModel, parser));
    }
}
