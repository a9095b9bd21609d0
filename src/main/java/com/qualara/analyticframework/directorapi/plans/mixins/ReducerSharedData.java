package com.qualara.analyticframework.directorapi.plans.mixins;

import com.qualara.utilities.functional.Tuple2;

import java.io.InputStream;

/**
 * A plan that hands every reducer a named piece of data.
 */
public interface ReducerSharedData {

	Tuple2<String, InputStream> getReducerSharedData();
}
