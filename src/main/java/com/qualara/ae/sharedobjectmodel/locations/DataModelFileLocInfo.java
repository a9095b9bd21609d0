/*
 * A file location of the data-model kind, whose paths, read properties and serialisation all come
 * from FileLocInfo.
 */
package com.qualara.ae.sharedobjectmodel.locations;

import java.util.Map;
import java.util.Properties;

import com.qualara.utilities.path.Path;

/** The location of the data model (XML) of a data set. */
public class DataModelFileLocInfo extends FileLocInfo {

    public DataModelFileLocInfo() {
    }

    public DataModelFileLocInfo(Path path) {
        super(path);
    }

    public DataModelFileLocInfo(Path path, Map<String, String> attributes, Properties readProps) {
        super(path, attributes, readProps);
    }

    /**
     * copy() takes this empty instance, and FileLocInfo.copyFrom then clones the read properties
     * into it.
     */
    @Override
    protected DataModelFileLocInfo build() {
        return new DataModelFileLocInfo();
    }
}
