/*
 * boot registers the encryption provider and then the store provider with the shared service
 * registrar. release removes them in the reverse order. Callers get the in-memory stores only
 * between these two calls.
 */
package com.qualara.ae.embedded.impl;

import com.qualara.ae.embedded.impl.persistence.EmbeddedStoreProvider;
import com.qualara.ae.encryption.provider.EncryptionProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Boots the stores of an embedded install: the in-memory {@link StoreProvider} and the
 * {@link EncryptionProvider}.
 */
public class EmbeddedStoreModule implements ReleasableModule {

	@Override
	public void boot() {
		ServiceRegistrar.get().registerService(EncryptionProvider.class, new EmbeddedEncryptionProvider());
		ServiceRegistrar.get().registerService(StoreProvider.class, new EmbeddedStoreProvider());
	}

	@Override
	public void release() {
		ServiceRegistrar.get().removeService(StoreProvider.class);
		ServiceRegistrar.get().removeService(EncryptionProvider.class);
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "embeddedstore";
			}

			public String getVendor() {
				return "Qualara";
			}

			public String getVersion() {
				return "1.0";
			}

			public String getBuild() {
				return "1";
			}

			public String getCopyright() {
				return "";
			}
		};
	}
}
