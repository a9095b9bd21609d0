package com.qualara.analyticframework.directorapi.plans.mixins;

import com.qualara.utilities.functional.Tuple2;

import java.io.InputStream;

/**
 * A plan that hands every mapper a named piece of data.
 */
public interface MapperSharedData {

	Tuple2<String, InputStream> getMapperSharedData();
}
