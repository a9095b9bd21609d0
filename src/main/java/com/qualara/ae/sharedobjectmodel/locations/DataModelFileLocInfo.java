package com.qualara.ae.sharedobjectmodel.locations;

import com.qualara.utilities.path.Path;

/**
 * A file that holds a data model.
 */
public class DataModelFileLocInfo extends FileLocInfo {

	public DataModelFileLocInfo(Path path) {
		super(path);
	}

	@Override
	public DataModelFileLocInfo copy() {
		return new DataModelFileLocInfo(path);
	}
}
