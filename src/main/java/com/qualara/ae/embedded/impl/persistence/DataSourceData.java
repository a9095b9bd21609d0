/*
 * Holds one data source together with its paths, principals and path-keyed converter names, and
 * gives each holder a number from a shared counter. The collections are returned and set by
 * reference, so callers work on the holder's own state.
 */
package com.qualara.ae.embedded.impl.persistence;

import com.qualara.ae.persistence.data.DataSource;
import com.qualara.ae.persistence.data.Principal;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

class DataSourceData
{
	/**
	 * Shared by every instance: the first holder gets id 1, the next gets 2, and ids are not
	 * reused when holders are discarded.
	 */
	static AtomicLong dataSourceID = new AtomicLong(1);
	
	private DataSource datasource;
	
	private Collection<String> paths;
	
	private Collection<Principal> principals;
	
	private Map<String, String> converters;
	
	private long id;
	
	public DataSourceData(DataSource datasource)
	{
		this.paths = new TreeSet<String>();
		// The TreeSets keep paths and principals sorted and free of duplicates by natural
		// ordering. setPaths and setPrincipals swap in the caller's collection, which drops that
		// guarantee.
		this.principals = new TreeSet<Principal>();
		this.converters = new LinkedHashMap<String, String>();
		this.id = dataSourceID.getAndIncrement();
		
		this.datasource = datasource;
	}
	
	public void removeConverter(String path)
	{
		this.converters.remove(path);
	}
	
	public void setPrincipals(Collection<Principal> newSet)
	{
		this.principals = newSet;
	}
	
	protected Collection<Principal> getPrincipals()
	{
		return this.principals;
	}
	
	public long getId()
	{
		return this.id;
	}
	
	public void setConverters(Map<String, String> newConverters)
	{
		// Merges rather than replaces: existing keys missing from newConverters stay, keys present
		// in it are overwritten, and new keys are appended in LinkedHashMap insertion order.
		this.converters.putAll(newConverters);
	}
	
	public Map<String, String> getConverters()
	{
		return this.converters;
	}
	
	public DataSource getDatasource()
	{
		return this.datasource;
	}
	
	public void setDatasource(DataSource datasource)
	{
		this.datasource = datasource;
	}
	
	public Collection<String> getPaths()
	{
		return this.paths;
	}
	
	public void setPaths(Collection<String> paths)
	{
		this.paths = paths;
	}
}
