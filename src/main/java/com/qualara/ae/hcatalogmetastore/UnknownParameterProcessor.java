package com.qualara.ae.hcatalogmetastore;

import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.hive.metastore.api.Table;

/**
 * Lists a table's own parameters and those of its SerDe (the SerDe's win on a shared key).
 */
public class UnknownParameterProcessor implements TableParameterProcessor {

	@Override
	public Map<String, String> extractProperties(Table table) {
		Map<String, String> props = new HashMap<>();
		if (table.getParameters() != null) {
			props.putAll(table.getParameters());
		}
		if (table.getSd() != null && table.getSd().getSerdeInfo() != null && table.getSd().getSerdeInfo().getParameters() != null) {
			props.putAll(table.getSd().getSerdeInfo().getParameters());
		}
		return props;
	}
}
