/*
 * Keeps at most one coordinate-system searcher per metastore id in a map, so callers register a
 * searcher, fetch it by that id, and unregister it when done.
 */
package com.qualara.ae.esri.metastore.service.impl;

import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService;

import java.util.HashMap;
import java.util.Map;

public class CoordinateSystemSearchServiceImpl implements CoordinateSystemSearchService
{
	private Map<String, CoordinateSearcher> searchers =
		new HashMap<String, CoordinateSystemSearchService.CoordinateSearcher>();
	
	@Override
	public void registerSearcher(String metastoreId, CoordinateSearcher searcher)
	{
		// A second registration under the same id replaces the earlier searcher, and the earlier
		// one is not returned.
		searchers.put(metastoreId, searcher);
	}
	
	@Override
	public CoordinateSearcher unregisterSearcher(String metastoreId)
	{
		return searchers.remove(metastoreId);
	}
	
	@Override
	public CoordinateSearcher getSearcher(String metastoreId)
	{
		// Gives null for an id that was never registered or has already been unregistered.
		return searchers.get(metastoreId);
	}
}
