/*
 * Builds Hive JDBC connection settings by reading hive-site.xml, lets caller-supplied pairs
 * override them, and chooses the JDBC URL by transport mode. getHiveServerDefaults picks the file,
 * taking the config folder's hive-conf copy first and otherwise the files ConfigLocator finds for
 * Hive. parseHiveProperties turns XPath lookups into db.* keys for host and port, HTTP transport,
 * and the Kerberos principal and keytab. getExtendedNameValuePairs lays the explicit pairs over
 * those defaults. Each instance records db.transportmode when constructed, and getUrl uses it to
 * pick between the "jdbcurl-http" property and the superclass URL.
 */
package com.qualara.ae.helpers.db.properties;

import com.qualara.ae.hadoopcommon.ConfigLocator;
import com.qualara.utilities.strings.StringUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class HiveJDBCConnectionPropertiesImpl extends
		JDBCConnectionPropertiesImpl {

	protected static final Logger log = Logger
			.getLogger(HiveJDBCConnectionPropertiesImpl.class);
	private static final String HIVE_SITE_FILE = "hive-site.xml";
	private static final String HIVE_SITE_CONF_FILE = "hive-conf"
			+ File.separatorChar + "hive-site.xml";
	private static final String DATABASE_SERVER_HOSTNAME_KEY = "db.servername";
	private static final String DATABASE_SERVER_PORT_KEY = "db.serverport";
	private static final String DATABASE_TRANSPORT_MODE_KEY = "db.transportmode";
	private static final String DATABASE_KERBEROS_PRINCIPAL = "db.kerberosprincipal";
	private static final String DATABASE_KERBEROS_KEYTAB = "db.kerberoskeytab";
	private static final String DATABASE_HTTP_ENDPOINT_KEY = "db.httpendpoint";
	private static final String DATABASE_SERVER_HTTP_PORT = "db.serverhttpport";
	private static final String JDBCUrl_Http = "jdbcurl-http";
	/**
	 * Stays "binary" unless the pairs carry db.transportmode; only "http", ignoring case, changes
	 * what getUrl returns.
	 */
	private String transportMode = "binary";

	public HiveJDBCConnectionPropertiesImpl(String databaseName,
			Properties props, Map<String, String> nameValuePairs) {
		super(databaseName, props, nameValuePairs);
		if (nameValuePairs.containsKey(DATABASE_TRANSPORT_MODE_KEY))
			transportMode = nameValuePairs.get(DATABASE_TRANSPORT_MODE_KEY);

	}

	/**
	 * Returns default setting for hive database plugin
	 * 
	 * @return the hive server settings found in the hive configuration
	 */
	public static Map<String, String> getHiveServerDefaults() {
		// If the system property is unset, the concatenation yields a path starting with "null",
		// which normally does not exist, so the ConfigLocator search is used.
		String configFolderPath = System.getProperty("config.folder.path");
		File hiveSiteConfFile = new File(configFolderPath + File.separatorChar
				+ HIVE_SITE_CONF_FILE);
		Map<String, String> properties = new HashMap<String, String>();
		if (hiveSiteConfFile.exists()) {
			properties = parseHiveProperties(hiveSiteConfFile);
		} else {
			Collection<File> files = ConfigLocator
					.find(ConfigLocator.Component.HIVE);

			// Each matching file replaces the whole map rather than merging into it, so when
			// several hive-site.xml files are found the last one wins.
			for (File file : files) {
				if (file.exists()
						&& file.getName().equalsIgnoreCase(HIVE_SITE_FILE)) {
					properties = parseHiveProperties(file);
				}
			}

		}
		return properties;
	}
	
	/**
	 * Returns the properties from the hive configuration file
	 * 
	 * @param hiveSiteConfFile
	 * @return the hive server settings read from the file
	 */
	private static Map<String, String> parseHiveProperties(File hiveSiteConfFile) {
		Map<String, String> properties = new HashMap<String, String>();
		try {
			// parse hive-site.xml file to get hive server host and port, and
			// auth info
			DocumentBuilderFactory domFactory = DocumentBuilderFactory
					.newInstance();
			domFactory.setNamespaceAware(true); // never forget this!
			// External general and parameter entities are turned off and entity references are not
			// expanded, so parsing reads only the given file's own content.
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			Document doc = builder.parse(hiveSiteConfFile);
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression expr = xpath
					.compile("/configuration/property[name/text()='hive.server2.thrift.bind.host']/value/text()");
			// A string XPath evaluation returns an empty string when nothing matches, so absent
			// settings show up as "" rather than null.
			String host = (String) expr.evaluate(doc, XPathConstants.STRING);
			expr = xpath
					.compile("/configuration/property[name/text()='hive.server2.thrift.port']/value/text()");
			String port = (String) expr.evaluate(doc, XPathConstants.STRING);

			// Host and port are added only as a pair; if either is missing, neither key is set.
			if (!StringUtils.isEmpty(host) && !StringUtils.isEmpty(port)) {
				properties.put(DATABASE_SERVER_HOSTNAME_KEY, host);
				properties.put(DATABASE_SERVER_PORT_KEY, port);
			}

			// adding the support to hive server transport
			expr = xpath
					.compile("/configuration/property[name/text()='hive.server2.transport.mode']/value/text()");
			String transportMode = (String) expr.evaluate(doc,
					XPathConstants.STRING);
			expr = xpath
					.compile("/configuration/property[name/text()='hive.server2.thrift.http.path']/value/text()");
			String httpEndPoint = (String) expr.evaluate(doc,
					XPathConstants.STRING);
			expr = xpath
					.compile("/configuration/property[name/text()='hive.server2.thrift.http.port']/value/text()");
			String portHTTP = (String) expr.evaluate(doc,
					XPathConstants.STRING);

			// HTTP keys are added only in http mode and only with both port and path; in binary
			// mode no transport key is written, so instances keep their "binary" default.
			if (!StringUtils.isEmpty(transportMode)
					&& transportMode.equalsIgnoreCase("http")) {

				if (log.isEnabledFor(Level.INFO)) {
					log.info("Hive server is running in http mode");
				}

				if (!StringUtils.isEmpty(portHTTP)
						&& !StringUtils.isEmpty(httpEndPoint)) {
					properties.put(DATABASE_TRANSPORT_MODE_KEY, transportMode);
					properties.put(DATABASE_SERVER_HTTP_PORT, portHTTP);
					properties.put(DATABASE_HTTP_ENDPOINT_KEY, httpEndPoint);
				} else {
					if(log.isEnabledFor(Level.ERROR)){
						log.error("hive server is running in http mode but missing some properties.");
					}	
				}	
				
			}

			// get authentication mode
			expr = xpath
					.compile("/configuration/property[name/text()='hive.server2.authentication']/value/text()");
			String authenticMode = (String) expr.evaluate(doc,
					XPathConstants.STRING);
			// An absent setting evaluates to "", which does not match, so there is no null check
			// here.
			if (authenticMode.equalsIgnoreCase("kerberos")) {
				expr = xpath
						.compile("/configuration/property[name/text()='hive.server2.authentication.kerberos.principal']/value/text()");
				String principal = (String) expr.evaluate(doc,
						XPathConstants.STRING);
				expr = xpath
						.compile("/configuration/property[name/text()='hive.server2.authentication.kerberos.keytab']/value/text()");
				String keytab = (String) expr.evaluate(doc,
						XPathConstants.STRING);
				expr = xpath
						.compile("/configuration/property[name/text()='hive.metastore.uris']/value/text()");
				String metaStoreURL = (String) expr.evaluate(doc,
						XPathConstants.STRING);
				if (!StringUtils.isEmpty(principal)
						&& !StringUtils.isEmpty(keytab)) {
					// Principal pattern is service/<hostname>@<realm>; use the
					// metastore host when it differs from the principal's host
					String hiveHost = principal.substring(principal
							.indexOf("/") + 1, principal.indexOf("@"));
					metaStoreURL = metaStoreURL.split(",")[0].trim();
					String metaStoreHost = metaStoreURL.substring(
							metaStoreURL.indexOf("/") + 2,
							metaStoreURL.lastIndexOf(":"));
					if (!hiveHost.equalsIgnoreCase(metaStoreHost)) {
						principal = principal.substring(0,
								principal.indexOf("/"))
								+ "/"
								+ metaStoreHost
								+ principal.substring(principal.indexOf("@"));
					}
					properties.put(DATABASE_KERBEROS_KEYTAB, keytab);
					properties.put(DATABASE_KERBEROS_PRINCIPAL, principal);
				}
			}
		} catch (Throwable t) {
			if(log.isEnabledFor(Level.ERROR)){
				log.error("Cannot process " + HIVE_SITE_CONF_FILE, t);
			}
			
		}
		return properties;
	}

	/**
	 * Returns properties with hive server default settings added
	 * 
	 * @param nameValuePairs
	 * @return the hive server defaults overridden by the given pairs
	 */
	public static Map<String, String> getExtendedNameValuePairs(
			Map<String, String> nameValuePairs) {
		Map<String, String> properties = getHiveServerDefaults();
		// Keys present in both maps take the caller's value; for example, a db.serverport pair
		// replaces the port read from the file.
		if (properties != null)
			properties.putAll(nameValuePairs);
		return properties;
	}

	@Override
	public String getUrl() {
		String url = null;

		if (!StringUtils.isEmpty(transportMode)
				&& transportMode.equalsIgnoreCase("http")) {
			// In http mode the URL comes only from the "jdbcurl-http" property; if it is missing
			// or empty, the error is logged and null or "" is returned unchanged.
			url = properties.getProperty(JDBCUrl_Http);
			if (url == null || (url != null && url.equals(""))) {
				
				if(log.isEnabledFor(Level.ERROR)){
					log.error("Current database does not support HTTP transport mode: "
							+ getDatabase());
					
				}
			}
		} else {
			url = super.getUrl();
		}

		return url;
	}
}
