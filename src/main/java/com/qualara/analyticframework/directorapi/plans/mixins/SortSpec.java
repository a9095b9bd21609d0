package com.qualara.analyticframework.directorapi.plans.mixins;

import com.qualara.utilities.functional.Tuple2;

import java.util.Set;

/**
 * A plan that sorts: the fields to sort on, in order, each with its direction, and the secondary
 * fields that order records sharing the same primary values (either may be null).
 */
public interface SortSpec {

	enum Direction {
		ASC, DESC
	}

	Set<Tuple2<String, Direction>> getSortingFields();

	Set<Tuple2<String, Direction>> getSecondarySortingFields();
}
