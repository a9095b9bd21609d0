package com.qualara.pushback.generators;

import com.qualara.pushback.PushBackGenerator;
import com.qualara.utilities.functional.Tuple2;

/**
 * The step that adds a rank field, per group, in a given order.
 */
public interface Rank extends PushBackGenerator {

	void init(RankConf conf);

	enum Mode {
		RANK, DENSE, NUMBER
	}

	interface RankConf {
		String getOutField();

		Mode getMode();

		Iterable<String> getGroupBy();

		/** The order fields, each with true for descending. */
		Iterable<Tuple2<String, Boolean>> getOrderBy();
	}
}
