package com.qualara.pushback.generators;

import com.qualara.pushback.PushBackGenerator;
import com.qualara.utilities.functional.Tuple2;

import java.util.List;

/**
 * The step that sorts the records.
 */
public interface Sort extends PushBackGenerator {

	void init(SortFieldsConf conf);

	interface SortFieldsConf {
		/** The sort fields in order, each with true for descending. */
		List<Tuple2<String, Boolean>> getSortFieldInfo();
	}
}
