package com.qualara.ae.aslfunctionsprovider.utils;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.security.User;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The data model of a data source, kept as XML in the data source's folder
 * (.datasource/&lt;name&gt;/datamodel.xml in the user's context folder).
 */
public final class DataModelHelpers {

    private DataModelHelpers() {
    }

    private static Path location(String dataSource, User user) {
        return user.getContextPath().appendPart(".datasource").appendPart(dataSource).appendPart("datamodel.xml");
    }

    /** The data model stored for the data source, or null when none is. */
    public static DataModel getDataModel(String dataSource, User user) {
        FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
        Path dm = location(dataSource, user);
        return fs.exists(dm) ? new DataModel().fromXMLString(IOUtils.stringify(fs.readFile(dm))) : null;
    }

    public static void setDataModel(String dataSource, User user, String xml) throws LocException {
        FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
        Path dm = location(dataSource, user);
        fs.createFolder(dm.dropLast(), true);
        fs.createFile(IOUtils.stringToInputStream(xml), dm, true);
    }
}
