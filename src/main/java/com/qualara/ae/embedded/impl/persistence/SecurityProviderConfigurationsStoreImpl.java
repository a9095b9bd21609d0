/*
 * Keeps one security provider configuration per consumer name in memory, as Base64 text produced
 * by encrypting the configuration's JSON with the registered encryption provider. Storing
 * serialises, encrypts and puts the result under the consumer name, replacing any earlier entry.
 * Retrieval reverses those steps and rebuilds the configuration through the security provider
 * manager. A failure in either direction is logged and rethrown as a PersistenceException carrying
 * the cause.
 */
package com.qualara.ae.embedded.impl.persistence;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.encryption.provider.EncryptionProvider;
import com.qualara.ae.persistence.SecurityProviderConfigurationsStore;
import com.qualara.ae.persistence.exception.PersistenceException;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.provider.SecurityProviderConfiguration;
import com.qualara.ae.security.provider.manager.SecurityProviderManager;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * In-memory store of encrypted security provider configurations, keyed by consumer name.
 */
public class SecurityProviderConfigurationsStoreImpl implements SecurityProviderConfigurationsStore {

  private static final Logger log = LogManager.getLogger(SecurityProviderConfigurationsStoreImpl.class);

  /**
   * Consumer name to encrypted, Base64-encoded configuration JSON; only the encrypted form is kept
   * here.
   */
  private ConcurrentHashMap<String, String> secProviderStore = new ConcurrentHashMap<String, String>(8, 0.9F, 2);
  

  /**
   * The constructor.
   *
   * @param embeddedStore the embedded store (not used).
   */
  public SecurityProviderConfigurationsStoreImpl(EmbeddedStore embeddedStore) {
  }

  /**
   * {@inheritDoc}
   */
  public void storeConfiguration(SecurityProviderConfiguration configuration, Consumer consumer)
          throws PersistenceException {
    try {
      String json = configuration.toJson(true);
      EncryptionProvider crypto =
              (EncryptionProvider) ServiceRegistrar.get().getService(EncryptionProvider.class);
      // The JSON is turned into UTF-8 bytes before encryption, and retrieval decodes with the same
      // charset.
      json = crypto.encryptAsBase64(json.getBytes("UTF8"));
      // put overwrites, so storing again for the same consumer replaces the previous
      // configuration.
      secProviderStore.put(consumer.getName(), json);
    } catch (Exception e) {
      if (log.isEnabled(Level.ERROR)) {
        log.error("Fail to store security provider configuration for consumer " + consumer.getName(), e);
      }
      throw new PersistenceException(ApplicationCode.SECURITY_PROVIDER_CONFIG_CANNOT_ADD, e);
    }

  }

  /**
   * {@inheritDoc}
   */
  public SecurityProviderConfiguration retrieveConfiguration(Consumer consumer) throws PersistenceException {
    try {
      String json = secProviderStore.get(consumer.getName());
      EncryptionProvider crypto =
              (EncryptionProvider) ServiceRegistrar.get().getService(EncryptionProvider.class);
      // decrypt takes the stored Base64 text and returns the plain bytes, which are decoded back
      // into the JSON string.
      json = new String(crypto.decrypt(json), "UTF8");
      SecurityProviderConfiguration config =
              SecurityProviderManager.getInstance().createConfiguration(json);
      return config;
    } catch (Exception e) {
      if (log.isEnabled(Level.ERROR)) {
        log.error("Fail to get security provider configuration for consumer: " + consumer.getName(), e);
      }
      throw new PersistenceException(ApplicationCode.SECURITY_PROVIDER_CONFIG_CANNOT_GET, e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void removeConfiguration(Consumer consumer) throws PersistenceException {
    // Removing a consumer with no stored configuration does nothing.
    secProviderStore.remove(consumer.getName());
  }
}
