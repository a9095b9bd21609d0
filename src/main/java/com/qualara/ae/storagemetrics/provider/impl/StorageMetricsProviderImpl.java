package com.qualara.ae.storagemetrics.provider.impl;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.TxScope;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.QuotaType;
import com.qualara.ae.security.Quotas;
import com.qualara.ae.storagemetricsdef.StorageMetricsProvider;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Disk use per owner (consumer), in bytes, checked against the owner's quotas from the consumers
 * store. The use starts from what the owners' folders under root.folder.path hold when the provider
 * is made; FSMetricsProvider's updates move it on from there.
 */
public class StorageMetricsProviderImpl implements StorageMetricsProvider {

	private static final Logger log = Logger.getLogger(StorageMetricsProviderImpl.class);

	private final ConcurrentHashMap<String, AtomicLong> usage = new ConcurrentHashMap<String, AtomicLong>();

	public StorageMetricsProviderImpl() {
		FileSystemProvider fs = ServiceRegistrar.get().getServiceOrNull(FileSystemProvider.class);
		Path root = FSMetricsProvider.rootFolder();
		if (fs != null && root != null && fs.exists(root)) {
			for (Path owner : fs.readFolder(root)) {
				usage.put(owner.lastPart(), new AtomicLong(FSMetricsProvider.diskUse(fs, root.concat(owner))));
			}
		}
	}

	/**
	 * Checks the owner's disk use with spaceToAdd against the given quotas (a limit of 0 or less, or
	 * none, is no limit): past DISK_SPACE it throws, past DISK_SPACE_WARNING_JOBS it warns.
	 * 
	 * @return the owner's disk use with spaceToAdd
	 */
	@Override
	public long verifyQuotas(String owner, long spaceToAdd, QuotaType... quotaTypes) {
		long use = usage(owner).get() + spaceToAdd;
		Quotas quotas = quotas(owner);
		if (quotas != null) {
			for (QuotaType type : quotaTypes) {
				Long limit = quotas.getQuota(type);
				if (limit == null || limit <= 0 || use <= limit) {
					continue;
				}
				if (type == QuotaType.DISK_SPACE) {
					throw new LocException(ApplicationCode.CONSUMER_DISK_SPACE_QUOTA_EXCEEDED, owner, use, limit);
				}
				if (type == QuotaType.DISK_SPACE_WARNING_JOBS && log.isEnabledFor(Level.WARN)) {
					log.warn("Disk use of " + owner + " is " + use + " bytes, past its warning level of " + limit);
				}
			}
		}
		return use;
	}

	@Override
	public void updateDiskSpaceUsage(String owner, long spaceToAdd) {
		usage(owner).addAndGet(spaceToAdd);
	}

	private AtomicLong usage(String owner) {
		return usage.computeIfAbsent(owner, k -> new AtomicLong());
	}

	/**
	 * The owner's quotas, or null when there is no store or the owner has none.
	 */
	private static Quotas quotas(final String owner) {
		StoreProvider stores = ServiceRegistrar.get().getServiceOrNull(StoreProvider.class);
		if (stores == null) {
			return null;
		}
		return stores.createForConsumer(new Consumer(owner)).<Quotas>getTransaction().run(new TxScope<Quotas>() {
			@Override
			public Quotas wrap(Store store) {
				return store.getConsumersStore().getConsumerQuotas(owner);
			}
		});
	}
}
