/*
 * Runs a callback as a Hadoop user under Kerberos and maps its failures to FileSystemException
 * codes. One auth runs as the given user's own subject when it holds a Kerberos ticket, and
 * otherwise impersonates that user through the process's login user. The other logs in with a name
 * and password through the JDK Kerberos module and runs as the resulting subject.
 */
package com.qualara.ae.hdfs.auth.impl;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.hadoopcommon.ConfigUtils;
import com.qualara.ae.hadoopcommon.HdfsAuthenticator;
import com.qualara.ae.security.User;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.hadoop.security.UserGroupInformation;

/**
 * Runs file-system work under a user's Kerberos identity (Hadoop security mode "kerberos").
 * A user that logged in with Kerberos runs as itself; any other user runs as a proxy of the
 * server's own login.
 */
public class HdfsAuth implements FileSystemAuth {

  public HdfsAuth() {
    // Sets the process-wide configuration that UserGroupInformation uses, so it must run before
    // either auth method builds a user.
    UserGroupInformation.setConfiguration(ConfigUtils.buildConfiguration());
  }

  @Override
  public <T> T auth(User user, Callback<T> callback) throws FileSystemException {
    try {
      Subject subject = user.getSubject();
      UserGroupInformation ugi;
      if (HdfsAuthenticator.getInstance().getKerberosTicket(subject) != null) {
        ugi = UserGroupInformation.getUGIFromSubject(subject);
      } else {
        // Without a ticket the user is impersonated; the server's login user must be permitted as
        // a Hadoop proxy user for the work to succeed.
        ugi = UserGroupInformation.createProxyUser(user.getName(), UserGroupInformation.getLoginUser());
      }
      return doAs(ugi, callback);
    } catch (IOException e) {
      throw new FileSystemException(ApplicationCode.UNKNOWN_ERROR_WITH_REASON, e, e.getMessage());
    }
  }

  @Override
  public <T> T auth(final String username, final String password, Callback<T> callback) throws FileSystemException {
    Subject subject = new Subject();
    try {
      // PasswordLogin returns the same Kerberos entry for any name, so the empty application name
      // is not used. The handler answers only name and password prompts and rejects any other
      // callback.
      LoginContext login = new LoginContext("", subject, callbacks -> {
        for (javax.security.auth.callback.Callback c : callbacks) {
          if (c instanceof NameCallback) {
            ((NameCallback) c).setName(username);
          } else if (c instanceof PasswordCallback) {
            ((PasswordCallback) c).setPassword(password.toCharArray());
          } else {
            throw new UnsupportedCallbackException(c);
          }
        }
      }, new PasswordLogin());
      login.login();
      // A successful login leaves the Kerberos credentials in the subject, so the user built from
      // it acts as that principal.
      return doAs(UserGroupInformation.getUGIFromSubject(subject), callback);
    } catch (LoginException e) {
      // A failed login maps to a permission-required code; any other IO error maps to an unknown
      // error with its message.
      throw new FileSystemException(ApplicationCode.SECURITY_PERMISSION_REQUIRED, e);
    } catch (IOException e) {
      throw new FileSystemException(ApplicationCode.UNKNOWN_ERROR_WITH_REASON, e, e.getMessage());
    }
  }

  private static <T> T doAs(UserGroupInformation ugi, final Callback<T> callback) throws IOException {
    try {
      // The callback runs inside doAs. On interrupt the thread's interrupt flag is restored before
      // the exception is wrapped.
      return ugi.doAs((PrivilegedExceptionAction<T>) callback::call);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IOException(e);
    }
  }

  /** A Kerberos login with a name and password, keeping the ticket in the subject. */
  private static final class PasswordLogin extends Configuration {
    @Override
    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
      java.util.Map<String, String> options = new java.util.HashMap<String, String>();
      // storeKey tells Krb5LoginModule to keep the principal's key in the subject's private
      // credentials alongside the ticket.
      options.put("storeKey", "true");
      return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
              AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
    }
  }
}
