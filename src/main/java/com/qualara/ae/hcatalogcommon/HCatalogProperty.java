/*
 * Names the Hive metastore and Hadoop security configuration keys, and gives null-tolerant helpers
 * to read and write them in a Hadoop Configuration, Properties or a string map. Each constant
 * holds one key. Setters do nothing for a null configuration, and the string-taking setters also
 * do nothing for an empty value. Getters return null, or the given default, when the configuration
 * is null. getPropertyNames builds the list of all keys once, lazily, in declaration order.
 */
package com.qualara.ae.hcatalogcommon;

import com.qualara.utilities.strings.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;

public enum HCatalogProperty {
	LOCAL("hive.metastore.local"),
	URIS("hive.metastore.uris"),
	SASL_ENABLED("hive.metastore.sasl.enabled"),
	KERBEROS_PRINCIPAL("hive.metastore.kerberos.principal"),
	HADOOP_AUTHENTICATION("hadoop.security.authentication");

	private String propertyName = null;
	/**
	 * Built by getPropertyNames and volatile, so the double-checked locking publishes only a
	 * completely filled list.
	 */
	private volatile static List<String> propertyNames = null;
	
	HCatalogProperty(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}
	
	public void setBoolean(final Configuration configuration, final boolean value) {
		if (configuration != null) {
			configuration.setBoolean(propertyName, value);
		}
	}
	
	public void setBoolean(final Configuration configuration, final String value) {
		if (configuration != null && !StringUtils.isEmpty(value)){
			// Boolean.valueOf turns any text other than "true" (ignoring case) into false; for
			// example, "yes" stores false.
			configuration.setBoolean(propertyName, Boolean.valueOf(value));
		}
	}

	public void setStrings(final Configuration configuration, final String value) {
		if (configuration != null && !StringUtils.isEmpty(value)){
			configuration.setStrings(propertyName, new String[] {value});
		}
	}
	
	public String getString(Properties configuration) {
		return (configuration != null) ? (String) configuration.getProperty(propertyName) : null;		
	}
	
	public String getString(Map<String, String> configuration) {
		return (configuration != null) ? configuration.get(propertyName) : null;		
	}

	public String getString(Configuration configuration) {
		return (configuration != null) ? (String) configuration.get(propertyName) : null;		
	}
	
	public boolean getBoolean(Configuration configuration, boolean _default) {
		boolean ret = _default;
		if ( configuration != null ){
			ret = configuration.getBoolean(propertyName, _default);
		}
		return ret;
	}
	
	public boolean getBoolean(Properties configuration, boolean _default) {
		// The default is carried as a string so that getProperty can fall back to it. For example,
		// a missing key with default false gives "false", which parses to false.
		String ret = Boolean.toString(_default);
		if ( configuration != null ){
			ret = configuration.getProperty(propertyName, ret);
		}
		return Boolean.valueOf(ret);
	}

	public static List<String> getPropertyNames() {
		if (propertyNames == null){
			synchronized (HCatalogProperty.class) {
				if (propertyNames == null){
					List<String> names = new ArrayList<String>();
					for (HCatalogProperty property : HCatalogProperty.values()){
						names.add(property.getPropertyName());
					}
					propertyNames = names;
				}
			}
		}
		return propertyNames;
	}
}
