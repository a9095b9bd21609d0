package com.qualara.ae.sharedobjectmodel.services;

/**
 * Marker interface for data held by a cache provider.
 * @see CacheService.CacheProvider#cacheOf(String)
 */
public interface CacheData {}
