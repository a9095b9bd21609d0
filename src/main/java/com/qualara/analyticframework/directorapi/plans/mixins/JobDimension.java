package com.qualara.analyticframework.directorapi.plans.mixins;

/**
 * A plan that hints how many mappers and reducers its job wants (null: no hint).
 */
public interface JobDimension {

	Integer getNumMappersHint();

	Integer getNumReducersHint();
}
