/*
 * Maps each metastore id to a single transformation-method searcher; registration stores it,
 * lookup returns it by id, and unregistration removes it from the map.
 */
package com.qualara.ae.esri.metastore.service.impl;

import com.qualara.ae.sharedobjectmodel.services.TransMethodSearchService;

import java.util.HashMap;
import java.util.Map;

public class TransMethodSearchServiceImpl implements TransMethodSearchService
{
	private Map<String, TransMethodSearcher> searchers =
		new HashMap<String, TransMethodSearchService.TransMethodSearcher>();
	
	@Override
	public void registerSearcher(String metastoreId, TransMethodSearcher searcher)
	{
		// Re-registering an id overwrites the stored searcher, and the replaced one is discarded.
		searchers.put(metastoreId, searcher);
	}
	
	@Override
	public TransMethodSearcher unregisterSearcher(String metastoreId)
	{
		// Returns the searcher that was removed, or null when nothing was registered for that id.
		return searchers.remove(metastoreId);
	}
	
	@Override
	public TransMethodSearcher getSearcher(String metastoreId)
	{
		return searchers.get(metastoreId);
	}
}
