/*
 * A file location of the container-file kind, with paths and read properties handled wholly by
 * FileLocInfo.
 */
package com.qualara.ae.sharedobjectmodel.locations;

import java.util.Map;
import java.util.Properties;

import com.qualara.utilities.path.Path;

/** The location of a container file. */
public class ContainerFileLocInfo extends FileLocInfo {

    public ContainerFileLocInfo() {
    }

    public ContainerFileLocInfo(Path path) {
        super(path);
    }

    public ContainerFileLocInfo(Path path, Map<String, String> attributes, Properties readProps) {
        super(path, attributes, readProps);
    }

    /**
     * copy() takes this empty instance and fills it, cloning the read properties into it.
     */
    @Override
    protected ContainerFileLocInfo build() {
        return new ContainerFileLocInfo();
    }
}
