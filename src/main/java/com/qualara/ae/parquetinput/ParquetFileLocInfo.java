package com.qualara.ae.parquetinput;

import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.utilities.path.Path;

import java.util.Map;

/**
 * A folder of Parquet files (such as an Impala export); its attributes are those of the data source
 * it came from.
 */
public class ParquetFileLocInfo extends FileLocInfo {

	public ParquetFileLocInfo() {
	}

	public ParquetFileLocInfo(Path path, Map<String, String> attributes) {
		super(path, attributes, null);
	}

	@Override
	protected ParquetFileLocInfo build() {
		return new ParquetFileLocInfo();
	}

	@Override
	public ParquetFileLocInfo withUser(User user) {
		return (ParquetFileLocInfo) super.withUser(user);
	}
}
