/*
 * Boots a server whose file system is wrapped by the storage metrics module, then checks per-owner
 * disk accounting against a quota of 100 for owner acme. A reflection proxy registered as the
 * store provider gives the module its store, its transactions and the consumer quotas. Writes and
 * deletes go through the wrapped file system and change acme's counted use. The test polls for the
 * expected use after each change, because the count may lag the file operation. Afterwards the
 * server is stopped and the proxy is deregistered.
 */
package com.qualara.ae.storagemetrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.FsOutputStream;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.persistence.ConsumersStore;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.Transaction;
import com.qualara.ae.security.QuotaType;
import com.qualara.ae.security.Quotas;
import com.qualara.ae.storagemetrics.provider.impl.FSMetricsProvider;
import com.qualara.ae.storagemetricsdef.StorageMetricsProvider;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageMetricsTest {

	@TempDir
	File tmp;

	@Test
	void accountsDiskUsePerOwnerThroughTheWrappedFileSystem() throws Exception {
		File root = new File(tmp, "root");
		// The existing 10-byte file under acme/ is the use the module should find on start, before
		// any write goes through it.
		Files.createDirectories(new File(root, "acme").toPath());
		Files.write(new File(root, "acme/old.bin").toPath(), new byte[10]);
		final Quotas quotas = new Quotas(Map.of(QuotaType.DISK_SPACE, 100L));
		// One stand-in answers as the store provider, its store and the consumers store.
		Object stores = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { StoreProvider.class, Store.class, ConsumersStore.class },
				(self, method, args) -> method.getName().equals("getTransaction")
						? (Transaction<Object>) scope -> scope.wrap((Store) self)
						: method.getName().equals("getConsumerQuotas") ? ("acme".equals(args[0]) ? quotas : null) : self);
		ServiceRegistrar.get().registerService(StoreProvider.class, (StoreProvider) stores);
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "localfilesystem,notification,storagemetricsprovider");
		settings.setProperty("root.folder.path", root.getAbsolutePath());
		ServerMain server = ServerMain.start(settings);
		try {
			FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
			assertTrue(fs instanceof FSMetricsProvider);
			// Registering the wrapped provider again must not wrap it a second time: the same
			// instance comes back.
			ServiceRegistrar.get().registerService(FileSystemProvider.class, fs);
			assertSame(fs, ServiceRegistrar.get().getService(FileSystemProvider.class));

			StorageMetricsProvider metrics = ServiceRegistrar.get().getService(StorageMetricsProvider.class);
			// Each verifyQuotas call in this test returns current use plus the requested amount:
			// here 10 + 0 = 10.
			assertEquals(10, metrics.verifyQuotas("acme", 0, QuotaType.DISK_SPACE));
			Path file = new Path(root.getAbsolutePath()).appendPart("acme").appendPart("new.bin");
			try (FsOutputStream out = fs.createFile(file, false)) {
				out.write(new byte[50]);
			}
			// This file lies outside the acme folder, so its 7 bytes must not count toward acme;
			// use stays at 10 + 50 = 60.
			fs.createFile(new java.io.ByteArrayInputStream(new byte[7]), new Path(new File(tmp, "x.bin").getAbsolutePath()), true);
			awaitUse(metrics, "acme", 60);
			// 60 + 40 = 100 exactly meets the DISK_SPACE quota, so it passes and returns 100;
			// MAX_CONCURRENT_JOBS adds nothing to the result.
			assertEquals(100, metrics.verifyQuotas("acme", 40, QuotaType.MAX_CONCURRENT_JOBS, QuotaType.DISK_SPACE));
			// 60 + 41 = 101 is over the quota of 100.
			LocException e = assertThrows(LocException.class, () -> metrics.verifyQuotas("acme", 41, QuotaType.DISK_SPACE));
			assertSame(ApplicationCode.CONSUMER_DISK_SPACE_QUOTA_EXCEEDED, e.getLocMsg().getMsgId());
			// The quotas map has no DISK_SPACE_WARNING_JOBS entry, so 60 + 940 = 1000 passes even
			// though it is far above the disk limit.
			assertEquals(1000, metrics.verifyQuotas("acme", 940, QuotaType.DISK_SPACE_WARNING_JOBS));

			// Sets use directly for an owner with no files; the proxy returns null quotas for
			// "other", so no limit is applied to its 500.
			metrics.updateDiskSpaceUsage("other", 500);
			assertEquals(500, metrics.verifyQuotas("other", 0, QuotaType.DISK_SPACE));
			fs.delete(file);
			// Deleting the 50-byte file brings acme back to its starting 10.
			awaitUse(metrics, "acme", 10);
		} finally {
			server.stop();
			// Removes the proxy so later tests in the same JVM do not get it as their store
			// provider.
			ServiceRegistrar.get().removeService(StoreProvider.class);
		}
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds in all, then asserts once more so a
	 * timeout fails with the actual value.
	 */
	private static void awaitUse(StorageMetricsProvider metrics, String owner, long expected) throws Exception {
		for (int i = 0; i < 100 && metrics.verifyQuotas(owner, 0) != expected; i++) {
			Thread.sleep(50);
		}
		assertEquals(expected, metrics.verifyQuotas(owner, 0));
	}
}
