package com.qualara.ae.ldapsecurity.impl;

import com.qualara.ae.client.exception.SecurityApiException;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.ldapsecurity.config.LDAPSecurityProviderConfiguration;
import com.qualara.ae.security.Group;
import com.qualara.ae.security.User;
import com.qualara.ae.security.cred.Credentials;
import com.qualara.ae.security.cred.TrustedAuthenticationCredentials;
import com.qualara.ae.security.cred.UserPasswordCredentials;
import com.qualara.ae.security.provider.AbstractAuthenticationProvider;
import com.qualara.ae.security.provider.Matcher;
import com.qualara.ae.security.provider.SecurityProviderConfiguration;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Logs users in against an LDAP directory (JNDI): a user is bound as
 * {@code <userAttribute>=<name>,<userBase>} with its password, and its groups are the entries under
 * {@code groupBase} whose {@code groupMemberAttribute} names the user's DN.
 */
public class LDAPAuthenticationProvider extends AbstractAuthenticationProvider {

    private static final Logger log = Logger.getLogger(LDAPAuthenticationProvider.class);

    private LDAPSecurityProviderConfiguration config;

    @Override
    public void init(SecurityProviderConfiguration config) {
        this.config = (LDAPSecurityProviderConfiguration) config;
    }

    @Override
    public SecurityProviderConfiguration getConfiguration() {
        return config;
    }

    @Override
    public User login(Credentials creds) {
        String name = creds.getEntityName();
        if (name == null || name.isEmpty()) {
            throw refused(name, null);
        }
        String userDn = userDn(name);
        DirContext ctx = null;
        try {
            if (creds instanceof UserPasswordCredentials) {
                String password = ((UserPasswordCredentials) creds).getPassword();
                // An empty password would make an unauthenticated bind, which LDAP servers accept.
                if (password == null || password.isEmpty()) {
                    throw refused(name, null);
                }
                ctx = connect(userDn, password);
            } else if (creds instanceof TrustedAuthenticationCredentials) {
                ctx = connect(config.getBindDn(), config.getBindPassword());
                ctx.getAttributes(userDn);
            } else {
                throw refused(name, null);
            }
            User user = new User(creds.getConsumer(), name);
            user.getGroups().addAll(groupsOf(ctx, userDn));
            return user;
        } catch (NamingException e) {
            throw refused(name, e);
        } finally {
            close(ctx);
        }
    }

    @Override
    public User login(Credentials creds, Matcher matcher) {
        User user = login(creds);
        if (!matcher.matches(user)) {
            throw refused(user.getName(), null);
        }
        return user;
    }

    @Override
    public Iterator<User> search(String search) {
        DirContext ctx = null;
        try {
            ctx = connect(config.getBindDn(), config.getBindPassword());
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            controls.setReturningAttributes(new String[] {config.getUserAttribute()});
            NamingEnumeration<SearchResult> results = ctx.search(config.getUserBase(),
                    "(" + config.getUserAttribute() + "=" + escapeFilter(search) + ")", controls);
            List<User> users = new ArrayList<User>();
            while (results.hasMore()) {
                Attribute id = results.next().getAttributes().get(config.getUserAttribute());
                if (id != null) {
                    users.add(new User(null, String.valueOf(id.get())));
                }
            }
            return users.iterator();
        } catch (NamingException e) {
            throw new SecurityApiException(ApplicationCode.SECURITY_SERVICE_TEMPORARILY_UNAVAILABLE);
        } finally {
            close(ctx);
        }
    }

    /** Nothing is held for a logged-in user: each login binds and unbinds. */
    @Override
    public void logout(User user) {
    }

    /** Replaces the user's {@code userPassword}, bound as the bind DN. */
    @Override
    public void setPassword(String userName, String password) {
        DirContext ctx = null;
        try {
            ctx = connect(config.getBindDn(), config.getBindPassword());
            ctx.modifyAttributes(userDn(userName), new ModificationItem[] {
                    new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("userPassword", password))});
        } catch (NamingException e) {
            if (log.isEnabledFor(Level.ERROR)) {
                log.error("LDAP password change refused for " + userName + ": " + e.getMessage());
            }
            throw new SecurityApiException(ApplicationCode.SECURITY_PRINCIPAL_UPDATE_FAILED);
        } finally {
            close(ctx);
        }
    }

    @Override
    public void close() {
    }

    private String userDn(String name) {
        return config.getUserAttribute() + "=" + Rdn.escapeValue(name) + "," + config.getUserBase();
    }

    private List<Group> groupsOf(DirContext ctx, String userDn) throws NamingException {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(new String[] {"cn"});
        NamingEnumeration<SearchResult> results = ctx.search(config.getGroupBase(),
                "(" + config.getGroupMemberAttribute() + "={0})", new Object[] {userDn}, controls);
        List<Group> groups = new ArrayList<Group>();
        while (results.hasMore()) {
            Attribute cn = results.next().getAttributes().get("cn");
            if (cn != null) {
                groups.add(new Group(String.valueOf(cn.get())));
            }
        }
        return groups;
    }

    private DirContext connect(String dn, String password) throws NamingException {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, config.getUrl());
        if (dn == null || dn.isEmpty()) {
            env.put(Context.SECURITY_AUTHENTICATION, "none");
        } else {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, dn);
            env.put(Context.SECURITY_CREDENTIALS, password);
        }
        return new InitialDirContext(env);
    }

    /** Escapes a search pattern for an LDAP filter, keeping {@code *} as the wildcard. */
    private static String escapeFilter(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private SecurityApiException refused(String name, NamingException e) {
        if (log.isEnabledFor(Level.INFO)) {
            log.info("LDAP login refused for " + name + (e == null ? "" : ": " + e.getMessage()));
        }
        return new SecurityApiException(ApplicationCode.SECURITY_PERMISSION_REQUIRED);
    }

    private static void close(DirContext ctx) {
        if (ctx != null) {
            try {
                ctx.close();
            } catch (NamingException e) {
                // nothing left to release
            }
        }
    }
}
