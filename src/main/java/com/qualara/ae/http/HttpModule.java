package com.qualara.ae.http;

import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.http.session.SessionStoreProvider;
import com.qualara.ae.http.session.impl.MemorySessionStore;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module entry for "http"; boot starts the session manager (sessions kept in memory unless a
 * store is registered) and the HTTP listener on {@code http.host} (default localhost) and
 * {@code http.port} (default 9080), registered as {@link HttpServer}; release stops the listener.
 */
public class HttpModule implements ReleasableModule {

    private HttpServer server;

    /*
     * (non-Javadoc)
     * 
     * @see com.qualara.ae.module.Module#boot()
     */
    public void boot() {

        // ensure that SessionManager is instantiated
        if (ServiceRegistrar.get().getServiceOrNull(SessionStoreProvider.class) == null) {
            ServiceRegistrar.get().registerService(SessionStoreProvider.class, new MemorySessionStore());
        }
        SessionManager.get().start();
        server = new HttpServer(Config.getString("http.host", "localhost"), Config.getInt("http.port", 9080));
        try {
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the HTTP listener", e);
        }
        ServiceRegistrar.get().registerService(HttpServer.class, server);
    }

    @Override
    public void release() {
        ServiceRegistrar.get().removeService(HttpServer.class);
        try {
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot stop the HTTP listener", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.qualara.ae.module.Module#getModuleDescriptor()
     */
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new descriptor, so compare descriptors by their values, not by
        // reference.
        return new ModuleDescriptor() {

            // Keep these compile-time constants: before Java 16, anonymous classes may declare
            // static fields only of that kind.
            private static final String MODULE = "http"; //$NON-NLS-1$
            private static final String VENDOR = "Example Vendor"; //$NON-NLS-1$
            private static final String BUILD = "101"; //$NON-NLS-1$
            private static final String COPYRIGHT = "(c) Copyright Example Vendor 2011, 2012"; //$NON-NLS-1$

            @Override
            public String getModuleName() {
                return MODULE;
            }

            @Override
            public String getVendor() {
                return VENDOR;
            }

            @Override
            public String getVersion() {
                return "3.5.0.0"; //$NON-NLS-1$
            }

            @Override
            public String getBuild() {
                return BUILD;
            }

            @Override
            public String getCopyright() {
                return COPYRIGHT;
            }
        };
    }
}
