package com.qualara.analyticframework.directorapi.plans.mixins;

/**
 * A plan whose mappers all read the director's input as shared data, rather than a split each.
 */
public interface MappersShareDataSource {
}
