package com.qualara.ae.transform.sql.reader;

import com.qualara.ae.orchestrator.reader.ReadData;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The reader of a database location met without a data source (e.g. the SQL result a push-back
 * hands on): it reads the location's table or db.fallback.sql as the "sql" provider does.
 */
public class DatabaseDefaultDataReadProvider extends DatabaseDataReadProvider {

	@Override
	public LocInfo buildLoc(ReadData readData, String branch, Properties dependencies) {
		LocInfo given = readData.getInputLocations() == null || readData.getInputLocations().isEmpty() ? null
				: readData.getInputLocations().get(0);
		if (!(given instanceof SqlLocInfo)) {
			return super.buildLoc(readData, branch, dependencies);
		}
		Map<String, String> attrs = new HashMap<String, String>(given.getAttributes());
		if (readData.getAttributes() != null) {
			attrs.putAll(readData.getAttributes());
		}
		if (dependencies != null) {
			for (String name : dependencies.stringPropertyNames()) {
				attrs.put(name, dependencies.getProperty(name));
			}
		}
		return new SqlLocInfo(branch != null ? branch : given.getBranch(), attrs).withUser(readData.getUser());
	}
}
