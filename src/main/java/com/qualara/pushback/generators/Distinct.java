package com.qualara.pushback.generators;

import com.qualara.pushback.PushBackGenerator;
import com.qualara.utilities.functional.Tuple2;

import java.util.List;

/**
 * The step that keeps, per key, the first record ("includeFirst") or the others ("discardFirst").
 */
public interface Distinct extends PushBackGenerator {

	void init(DistinctFieldsConf conf, String mode);

	interface DistinctFieldsConf {
		/** The key fields. */
		List<String> getGroupByFieldInfo();

		/** The order within a key, each field with true for descending. */
		List<Tuple2<String, Boolean>> getSecondarySortFieldInfo();
	}
}
