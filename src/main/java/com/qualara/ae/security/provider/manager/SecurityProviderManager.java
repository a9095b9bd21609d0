package com.qualara.ae.security.provider.manager;

import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.provider.AuthenticationProvider;
import com.qualara.ae.security.provider.SecurityProviderConfiguration;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of security provider configurations by name, one of them the default, and of the
 * authentication providers made from them.
 */
public class SecurityProviderManager {

    private final Map<String, SecurityProviderConfiguration> configurations =
            new ConcurrentHashMap<String, SecurityProviderConfiguration>();
    private final Map<String, AuthenticationProvider> providers = new ConcurrentHashMap<String, AuthenticationProvider>();
    private volatile SecurityProviderConfiguration defaultConfiguration;

    /** The registered manager, or null when none is registered. */
    public static SecurityProviderManager getInstance() {
        return ServiceRegistrar.get().getServiceOrNull(SecurityProviderManager.class);
    }

    public void register(SecurityProviderConfiguration configuration) {
        configurations.put(configuration.getName(), configuration);
        SecurityProviderConfiguration current = defaultConfiguration;
        if (current != null && configuration.getName().equals(current.getName())) {
            defaultConfiguration = configuration;
        }
        closeProvider(configuration.getName());
    }

    public void unregister(String name) {
        SecurityProviderConfiguration removed = configurations.remove(name);
        if (removed != null && removed == defaultConfiguration) {
            defaultConfiguration = null;
        }
        closeProvider(name);
    }

    public void setDefaultConfiguration(SecurityProviderConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public SecurityProviderConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    /**
     * Makes a configuration from its JSON form. Its class is that of the registered configuration
     * of the same name.
     * @throws IllegalArgumentException when no configuration of that name is registered
     */
    public SecurityProviderConfiguration createConfiguration(String json) throws IOException {
        JObject jo = new JsonDeflater().deflateObject(new StringReader(json));
        SecurityProviderConfiguration registered = configurations.get(String.valueOf(jo.getString("name")));
        if (registered == null) {
            throw new IllegalArgumentException("No security provider configuration named " + jo.getString("name"));
        }
        try {
            SecurityProviderConfiguration config = registered.getClass().getDeclaredConstructor().newInstance();
            config.fromJObject(jo);
            return config;
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    /**
     * The authentication provider of the consumer: every consumer uses the default configuration.
     * The provider is made from the configuration's provider class on first use and kept.
     */
    public AuthenticationProvider getAuthenticationProvider(Consumer consumer) {
        final SecurityProviderConfiguration config = defaultConfiguration;
        if (config == null) {
            throw new IllegalStateException("No default security provider configuration");
        }
        return providers.computeIfAbsent(config.getName(), name -> {
            try {
                AuthenticationProvider provider = (AuthenticationProvider) Class.forName(config.getProviderClass())
                        .getDeclaredConstructor().newInstance();
                provider.init(config);
                return provider;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make provider " + config.getProviderClass(), e);
            }
        });
    }

    private void closeProvider(String name) {
        AuthenticationProvider provider = providers.remove(name);
        if (provider != null) {
            provider.close();
        }
    }
}
