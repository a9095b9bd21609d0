/*
 * Decides how file-system work is authenticated for HCatalog access, and reads a username and
 * password from properties. The single shared instance chooses between Kerberos and pass-through
 * authentication, using either Properties or a Hadoop Configuration. The choice depends on the
 * SASL flag and the Hadoop security authentication setting read through HCatalogProperty. For
 * Kerberos the FileSystemAuth comes from the ServiceRegistrar; otherwise an anonymous
 * implementation runs the callback directly, with no login step. The username token captures the
 * two property values at the moment it is created.
 */
package com.qualara.ae.hcatalogcommon;

import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Properties;

import org.apache.hadoop.conf.Configuration;

public final class HCatalogAuthenticator {
	
	private static final String KERBEROS_SECURITY_AUTHENTICATION = "kerberos";
	private static final String HCATALOG_USER_NAME = "com.ibm.spss.ae.hcatalog.username";
	private static final String HCATALOG_USER_PASSWORD = "com.ibm.spss.ae.hcatalog.password";
	private static final HCatalogAuthenticator INSTANCE = new HCatalogAuthenticator();
	
	public interface UsernameToken {
		String getUsername();
		String getPassword();
	}
	
	private HCatalogAuthenticator() {		
	}
	
	public static HCatalogAuthenticator getInstance() {
		return INSTANCE;
	}
	
	public FileSystemAuth getFileSystemAuthenticator(Properties properties) {
		return getFileSystemAuthenticator(isKerberos(properties));
	}
	
	private FileSystemAuth getFileSystemAuthenticator(boolean kerberos) {
		
		// Kerberos mode needs a registered FileSystemAuth service. The fallback ignores the user
		// and keys and returns callback.call(), so the callback's result and exceptions pass
		// straight through.
		return kerberos? ServiceRegistrar.get().getService(FileSystemAuth.class) : new FileSystemAuth() {
			
			@Override
			public <T> T auth(User user, final Callback<T> callback)
					throws FileSystemException {
				return callback.call();
			}

			@Override
			public <T> T auth(String accessKey, String secretKey,
					final Callback<T> callback) throws FileSystemException {
				return callback.call();
			}
		};
	}
	
	private boolean isKerberos(Configuration configuration) {
		boolean saslEnabled = HCatalogProperty.SASL_ENABLED.getBoolean(configuration, false);
		String hadoopSecurityAuthentication = HCatalogProperty.HADOOP_AUTHENTICATION.getString(configuration);		
		// Either signal is enough: SASL true, or an authentication value of exactly "kerberos".
		// The match is case-sensitive, so "Kerberos" gives false, and a missing value also gives
		// false.
		return saslEnabled || KERBEROS_SECURITY_AUTHENTICATION.equals(hadoopSecurityAuthentication);
	}
	
	private boolean isKerberos(Properties properties) {
		boolean saslEnabled = HCatalogProperty.SASL_ENABLED.getBoolean(properties, false);
		String hadoopSecurityAuthentication = HCatalogProperty.HADOOP_AUTHENTICATION.getString(properties);		
		return saslEnabled || KERBEROS_SECURITY_AUTHENTICATION.equals(hadoopSecurityAuthentication);
	}
	
	public FileSystemAuth getFileSystemAuthenticator(Configuration configuration) {
		return getFileSystemAuthenticator(isKerberos(configuration));		
	}

	public UsernameToken getUsernameToken(Properties properties) {
		// Properties.get returns raw entries, so the casts work only for String values. A missing
		// key gives a null username or password in the token.
		final String username = (String) properties.get(HCATALOG_USER_NAME);
		final String password = (String) properties.get(HCATALOG_USER_PASSWORD);
		return new UsernameToken() {

			@Override
			public String getUsername() {
				return username;
			}

			@Override
			public String getPassword() {
				return password;
			}
			
		};
	}
}
