/*
 * Holds one database's template properties, a copy with every {name} placeholder filled from a
 * parameter map, and an optional Kerberos Subject. The constructor builds the Subject first, then
 * fills the placeholders. The Subject comes from a doubly Base64-encoded serialized KerberosTicket
 * in db.kerberos.token, and deserialisation accepts only a short list of class names. getUrl uses
 * the Subject's presence to choose between the plain and the Kerberos URL templates.
 */
package com.qualara.ae.helpers.db.properties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosTicket;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * JDBCConnectionProperties implementation. JDBCConnectionPropertiesImpl stores
 * both raw properties and replaced properties.
 *
 */
class JDBCConnectionPropertiesImpl implements JDBCConnectionProperties {

	protected static final Logger log = Logger.getLogger(JDBCConnectionPropertiesImpl.class);

	/**
	 * Templates as passed in, still containing placeholders. The argument must be non-null,
	 * because the constructor iterates its keys.
	 */
	protected Properties rawProperties = null;

	protected Properties properties = null;
	private String databaseName = null;
	private Subject javaSubject = null;

	/*
	 * Constructs properties from input properties. Parameters will be replaced with
	 * the names of parameterValues in properties.
	 *
	 * @param databaseName database name
	 *
	 * @param props raw properties
	 *
	 * @param nameValuePairs name value pairs
	 */
	public JDBCConnectionPropertiesImpl(String databaseName, Properties props, Map<String, String> nameValuePairs) {
		this.rawProperties = props;
		 this.properties = new Properties();

		this.databaseName = databaseName;
		// A missing or undecodable token leaves javaSubject null, which makes getUrl return the
		// plain jdbcurl.
		this.javaSubject = setJavaSubject(nameValuePairs);
		replacePropertyParameters(nameValuePairs);

	}

	private Subject setJavaSubject(Map<String, String> nameValuePairs) {
		// see if kerberos token is present
		String propertyValue = nameValuePairs.get("db.kerberos.token");
		if (propertyValue != null) {
			return getSubjectfromKerberosTicker(convertStrTokenToKerberosTicket(propertyValue));
		}

		return null;

	}

	private KerberosTicket convertStrTokenToKerberosTicket(String strToken) {
		KerberosTicket kt = null;
		byte[] bytes = null;
		try {
			// The serialized ticket is Base64 encoded twice
			String base64EncodedString = new String(Base64.decodeBase64(strToken.getBytes("UTF-8")));
			bytes = Base64.decodeBase64(base64EncodedString);

		} catch (UnsupportedEncodingException e) {
			if (log.isEnabledFor(Level.ERROR)) {
				log.error("Unable to convert serialized token. " + e);
			}
			return (kt);
		}

		if (bytes != null && bytes.length > 0) {
			try {
				// resolveClass is consulted for each class descriptor in the stream, so a class
				// rejected by isKerberosTicketClass stops reading with InvalidClassException,
				// which is logged and turned into null. A stream whose top object is an accepted
				// class other than KerberosTicket fails the cast instead.
				kt = (KerberosTicket) new ObjectInputStream(new ByteArrayInputStream(bytes)) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!isKerberosTicketClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in serialized token");
						}
						return super.resolveClass(desc);
					}
				}.readObject();
			} catch (IOException ioe) {
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("Unable to convert serialized token. " + ioe);
				}
			} catch (ClassNotFoundException cnfe) {
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("Unable to convert serialized token. " + cnfe);
				}
			} catch (java.lang.ClassCastException clce) {
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("Unable to convert serialized token. " + clce);
				}
			}
		}

		return (kt);
	}

	private static boolean isKerberosTicketClass(String className) {
		String name = className;
		// Array descriptors are unwrapped first. "[Ljava.util.Date;" becomes java.util.Date, while
		// a primitive array such as "[B" reduces to the single letter B and is accepted.
		if (name.startsWith("[")) {
			while (name.startsWith("[")) {
				name = name.substring(1);
			}
			if (name.length() == 1) {
				return true;
			}
			if (name.startsWith("L") && name.endsWith(";")) {
				name = name.substring(1, name.length() - 1);
			}
		}
		return name.startsWith("javax.security.auth.kerberos.") || name.equals("java.util.Date")
				|| name.equals("java.net.InetAddress") || name.equals("java.net.Inet4Address")
				|| name.equals("java.net.Inet6Address");
	}

	private Subject getSubjectfromKerberosTicker(KerberosTicket ticket) {

		if (ticket != null) {
			Subject subject = new Subject();
			// Both the client and the server principal are added, and the same ticket object
			// serves as both the public and the private credential.
			subject.getPrincipals().add(ticket.getClient());
			subject.getPrincipals().add(ticket.getServer());
			subject.getPublicCredentials().add(ticket);
			subject.getPrivateCredentials().add(ticket);
			return subject;

		}
		return null;
	}

	/**
	 * Replace properties with given name value pair as parameters.
	 *
	 * @param nameValues
	 *            Map of parameter names and parameter values
	 */
	protected void replacePropertyParameters(Map<String, String> nameValues) {

		for (Object propertyKey : rawProperties.keySet()) {
			String propertyValue = rawProperties.getProperty(propertyKey.toString());
			for (String paramName : nameValues.keySet()) {
				String paramValue = nameValues.get(paramName);
				if (paramValue != null) {
					String parm = "{" + paramName + "}";
					propertyValue = propertyValue.replace(parm, paramValue);
				}
			}
			properties.put(propertyKey, propertyValue);
		}
	}
	
	@Override
	public Subject getJavaSubjectforUser() {
		return javaSubject;
	}

	/**
	 * Returns DatabaseType information.
	 * @return DatabaseType
	 */
	@Override
	public String getDatabase(){
		return this.databaseName;
	}
	
	/**
	 * Returns jdbc driver class name
	 *
	 * @return jdbc driver class name
	 */
	@Override
	public String getDriverClassName() {
		return properties.getProperty("jdbcclass");
	}

	/**
	 * Returns jdbc driver url. <br/>
	 * The Kerberos url is used when a Kerberos subject is present.
	 */
	@Override
	public String getUrl() {

		String url = properties.getProperty("jdbcurl");

		if (javaSubject != null) {
			url = properties.getProperty("jdbcurl-kerberos");
			// The Kerberos template can be absent or empty, as the DashDB default is. In that case
			// an error is logged and the plain URL is returned.
			if (url == null || url.equals("")) {
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("Current database does not support Kerberos environment: " + databaseName);
				}
				url = properties.getProperty("jdbcurl");
			}
		}

		return url;

	}

	@Override
	public String getProperty(String propertyName) {
		return properties.getProperty(propertyName);
	}

	@Override
	public Properties getProperties() {
		// Returns the internal object itself, so a caller's changes alter what later getters
		// return.
		return properties;
	}

	/**
	 * @return the rawProperties
	 */
	@Override
	public Properties getRawProperties() {
		return rawProperties;
	}

	@Override
	public String toString() {
		return "JDBCConnectionPropertiesImpl [rawProperties=" + rawProperties + ", properties="
				+ properties.getProperty("jdbcurl") + ", " + properties.getProperty("jdbcurl_encrypt")
				+ ", databaseName=" + databaseName + "]";
	}
}
