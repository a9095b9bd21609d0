package com.qualara.ae.embedded.impl.persistence;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.Transaction;
import com.qualara.ae.persistence.exception.PersistenceException;
import com.qualara.ae.security.Consumer;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The stores of an embedded install, kept in memory, one {@link EmbeddedStore} per consumer. A
 * consumer is added to the consumers store the first time a provider is made for it; transactions
 * on one consumer's stores run one at a time.
 */
public class EmbeddedStoreProvider implements StoreProvider {

  private final ConcurrentHashMap<String, EmbeddedStore> stores;
  private final EmbeddedStore store;

  public EmbeddedStoreProvider() {
    this(new ConcurrentHashMap<String, EmbeddedStore>(8, 0.9F, 2), "");
  }

  private EmbeddedStoreProvider(ConcurrentHashMap<String, EmbeddedStore> stores, String consumerName) {
    this.stores = stores;
    this.store = stores.computeIfAbsent(consumerName, name -> new EmbeddedStore());
  }

  public StoreProvider createForConsumer(Consumer consumer) {
    EmbeddedStoreProvider provider = new EmbeddedStoreProvider(stores, consumer.getName());
    ConsumersStoreImpl consumers = ConsumersStoreImpl.getConsumersStoreImpl();
    if (consumers.getConsumer(consumer.getName()) == null) {
      try {
        consumers.createConsumer(consumer);
      } catch (PersistenceException e) {
        if (!ApplicationCode.SECURITY_CONSUMER_ALREADY_EXISTS.equals(e.getLocMsg().getMsgId())) {
          throw e;
        }
      }
      consumers.addPrincipalsStore(consumer, provider.store.getPrincipalStore());
    }
    return provider;
  }

  public <T> Transaction<T> getTransaction() {
    return scope -> {
      synchronized (store) {
        return scope.wrap(store);
      }
    };
  }
}
