package com.qualara.ae.ldapsecurity.config;

import com.qualara.ae.security.provider.AbstractSecurityProviderConfiguration;
import com.qualara.json.JObject;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.config.Config;

/**
 * Where the LDAP directory is and how users and groups are found in it. The values start from the
 * server settings {@code ldap.*} and travel in the JSON form.
 */
public class LDAPSecurityProviderConfiguration extends AbstractSecurityProviderConfiguration {

	public static final String NAME = "LDAP";

	// Set by init(), which the base constructor calls: no field initializers here, as they would run
	// after init() and overwrite it.
	private String url;
	private String userBase;
	private String userAttribute;
	private String groupBase;
	private String groupMemberAttribute;
	private String bindDn;
	private String bindPassword;

	@Override
	protected void init() {
		setName(NAME);
		setProviderClass("com.qualara.ae.ldapsecurity.impl.LDAPAuthenticationProvider");
		url = Config.getString("ldap.url", "ldap://localhost:389");
		userBase = Config.getString("ldap.user.base", "ou=people");
		userAttribute = Config.getString("ldap.user.attribute", "uid");
		groupBase = Config.getString("ldap.group.base", "ou=groups");
		groupMemberAttribute = Config.getString("ldap.group.member.attribute", "member");
		bindDn = Config.getString("ldap.bind.dn", "");
		bindPassword = Config.getString("ldap.bind.password", "");
	}

	@Override
	protected void writeContent(JsonWriter jw, boolean compact) {
		super.writeContent(jw, compact);
		jw.field("url", url);
		jw.field("userBase", userBase);
		jw.field("userAttribute", userAttribute);
		jw.field("groupBase", groupBase);
		jw.field("groupMemberAttribute", groupMemberAttribute);
		jw.field("bindDn", bindDn);
		jw.field("bindPassword", bindPassword);
	}

	@Override
	public void fromJObject(JObject jo) {
		super.fromJObject(jo);
		url = jo.getString("url");
		userBase = jo.getString("userBase");
		userAttribute = jo.getString("userAttribute");
		groupBase = jo.getString("groupBase");
		groupMemberAttribute = jo.getString("groupMemberAttribute");
		bindDn = jo.getString("bindDn");
		bindPassword = jo.getString("bindPassword");
	}

	public String getUrl() {
		return url;
	}

	public String getUserBase() {
		return userBase;
	}

	public String getUserAttribute() {
		return userAttribute;
	}

	public String getGroupBase() {
		return groupBase;
	}

	public String getGroupMemberAttribute() {
		return groupMemberAttribute;
	}

	/** The DN to bind as for searches; empty for an anonymous bind. */
	public String getBindDn() {
		return bindDn;
	}

	public String getBindPassword() {
		return bindPassword;
	}
}
