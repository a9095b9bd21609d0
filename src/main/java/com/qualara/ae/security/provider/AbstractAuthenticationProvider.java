package com.qualara.ae.security.provider;

import com.qualara.ae.security.User;
import com.qualara.ae.security.cred.Credentials;

import java.util.Iterator;

/**
 * Generic abstract authentication provider that offers a basic but common contract for which all 
 * providers must adhere.
 * </p>
 *
 * @see AuthenticationProvider
 */
public abstract class AbstractAuthenticationProvider implements AuthenticationProvider
{
    /*
     * (non-JavaDoc)
     * @see com.qualara.ae.security.provider.AuthenticationProvider#init(com.qualara.ae.security.provider.SecurityProviderConfiguration)
     */
    public abstract void init(SecurityProviderConfiguration config);
    

    /*
     * (non-JavaDoc)
     * @see com.qualara.ae.security.provider.AuthenticationProvider#getConfiguration()
     */
    public abstract SecurityProviderConfiguration getConfiguration();

    /*
     * (non-JavaDoc)
     * @see com.qualara.ae.security.provider.AuthenticationProvider#login(com.qualara.ae.security.cred.Credentials)
     */
    public abstract User login(Credentials creds);

    /*
     * (non-JavaDoc)
     * @see com.qualara.ae.security.provider.AuthenticationProvider#login(com.qualara.ae.security.cred.Credentials, com.qualara.ae.security.provider.Matcher)
     */
    public abstract User login(Credentials creds, Matcher matcher);

    /*
     * (non-JavaDoc)
     * @see com.qualara.ae.security.provider.AuthenticationProvider#search(java.lang.String)
     */
    public abstract Iterator<User> search(String search);
    
    /*
     * (non-JavaDoc)
     * @see com.qualara.ae.security.provider.AuthenticationProvider#logout(com.qualara.ae.security.User)
     */
	public abstract void logout(User user);

    /*
     * (non-JavaDoc)
     * @see com.qualara.ae.security.provider.AuthenticationProvider#close()
     */
    public abstract void close();

}
