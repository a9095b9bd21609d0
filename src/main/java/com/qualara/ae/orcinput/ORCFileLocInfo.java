package com.qualara.ae.orcinput;

import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.utilities.path.Path;

import java.util.Map;

/**
 * An ORC file, or a folder of ORC files (such as a Hive export directory); its attributes are those
 * of the data source it came from.
 */
public class ORCFileLocInfo extends FileLocInfo {

	public ORCFileLocInfo() {
	}

	public ORCFileLocInfo(Path path, Map<String, String> attributes) {
		super(path, attributes, null);
	}

	@Override
	protected ORCFileLocInfo build() {
		return new ORCFileLocInfo();
	}

	@Override
	public ORCFileLocInfo withUser(User user) {
		return (ORCFileLocInfo) super.withUser(user);
	}

	@Override
	public ORCFileLocInfo withBranch(String branch) {
		return (ORCFileLocInfo) super.withBranch(branch);
	}
}
