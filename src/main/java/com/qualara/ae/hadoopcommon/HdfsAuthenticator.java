/*
 * Picks the `FileSystemAuth` used for HDFS access, based on whether
 * `hadoop.security.authentication` equals "kerberos". That value can come from a `Properties`
 * object or a Hadoop `Configuration`. Kerberos gets the implementation registered with the service
 * registrar. Any other value gets a pass-through that just runs the callback. It also pulls the
 * first Kerberos ticket out of a JAAS `Subject`. The single shared instance holds no state.
 */
package com.qualara.ae.hadoopcommon;

import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosTicket;

import org.apache.hadoop.conf.Configuration;

public final class HdfsAuthenticator {
  private static final  String KERBEROS_SECURITY_AUTHENTICATION = "kerberos";
  private static final  String HADOOP_AUTHENTICATION = "hadoop.security.authentication";
  private static final HdfsAuthenticator INSTANCE = new HdfsAuthenticator();


  private HdfsAuthenticator() {    
  }
  public static HdfsAuthenticator getInstance() { 
    return INSTANCE;
  }

  /**
   * The public overloads only differ in where the setting is read from; both funnel into the
   * boolean overload below.
   */
  public FileSystemAuth getFileSystemAuthenticator(Properties properties) {
    return getFileSystemAuthenticator(isKerberos(properties));
  }

  private FileSystemAuth getFileSystemAuthenticator(boolean isKerberos) {
    FileSystemAuth auth;
    if (isKerberos) {
      auth = ServiceRegistrar.get().getService(FileSystemAuth.class);
    } else { 
      // without Kerberos the callback runs directly
      auth = new FileSystemAuth() {
        @Override
        public <T> T auth(User user, Callback<T> c) throws FileSystemException {
          return c.call();
        }

        @Override
        public <T> T auth(String username, String password, Callback<T> c) throws FileSystemException {
          return c.call();
        }
      };
    }
    return auth;
  }


  public boolean isKerberos(Configuration configuration) {
    boolean isKerberos;
    String authenticationValue = null;
    if (configuration != null) {
      authenticationValue = configuration.get(HADOOP_AUTHENTICATION);
    }
    // Exact, case-sensitive match: a null configuration, a missing key or "KERBEROS" all give
    // false.
    isKerberos = KERBEROS_SECURITY_AUTHENTICATION.equals(authenticationValue);
    return isKerberos;
  }

  private boolean isKerberos(Properties properties) {
    boolean isKerberos;
    String authenticationValue = null;
    if (properties != null) {
      authenticationValue = properties.getProperty(HADOOP_AUTHENTICATION);
    }
    // Same rule as the `Configuration` version, applied to `Properties`.
    isKerberos = KERBEROS_SECURITY_AUTHENTICATION.equals(authenticationValue);
    return isKerberos;
  }


  public FileSystemAuth getFileSystemAuthenticator(Configuration configuration) {
    return getFileSystemAuthenticator(isKerberos(configuration));
  }

  public KerberosTicket getKerberosTicket(Subject subject) {
    KerberosTicket ticket = null;
    if (subject!= null) {
      // Asking for `Object.class` returns every private credential. The first `KerberosTicket` met
      // in the set's iteration order is returned, and null if there is none or the subject is
      // null.
      Set<Object> creds = subject.getPrivateCredentials(Object.class);      
      for (Object cred : creds) {
        if (cred instanceof KerberosTicket) {
          ticket  = (KerberosTicket) cred;
          break;
        }
      }
    }
    return ticket;

  }

}
