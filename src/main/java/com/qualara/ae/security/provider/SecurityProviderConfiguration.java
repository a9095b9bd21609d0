package com.qualara.ae.security.provider;

import com.qualara.json.JObject;

import java.io.IOException;

/**
 * The settings of one security provider, named, with the class of the provider they configure;
 * they travel and are stored as JSON.
 */
public interface SecurityProviderConfiguration {

	String getName();

	/** The class name of the {@link AuthenticationProvider} this configuration is for. */
	String getProviderClass();

	String toJson(boolean compact);

	void fromJson(String jsonString) throws IOException;

	void fromJObject(JObject jo);
}
