/*
 * Builds one SecurityProviderManager at boot and registers it with the shared ServiceRegistrar
 * under its class, then removes that registration on release. The class serves as its own module
 * descriptor, so its getters return fixed identity strings.
 */
package com.qualara.ae.security.provider.manager;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The bootstrap class that constructs and exposes the SecurityProviderManager
 *
 */
public class SecurityProviderManagerModule implements ReleasableModule, ModuleDescriptor {

    /**
     * boot
     *
     * @see Module#boot()
     */
    @Override
    public void boot() {
        // The manager is created here and passed straight to the registrar; the module keeps no
        // field for it.
        SecurityProviderManager spm = new SecurityProviderManager();

        // The class object is the registry key, so lookups elsewhere and the removal in release
        // both use SecurityProviderManager.class.
        ServiceRegistrar.get().registerService(SecurityProviderManager.class, spm);
    }

    /**
     * @see Module#getModuleDescriptor()
     */
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        return this;
    }

    /**
     * @see ModuleDescriptor#getModuleName()
     */
    @Override
    public String getModuleName() {
        return "securityprovidermanager";
    }

    /**
     * @see ModuleDescriptor#getVendor()
     */
    @Override
    public String getVendor() {
        return "IBM";
    }

    /**
     * @see ModuleDescriptor#getVersion()
     */
    @Override
    public String getVersion() {
        return "3.6.0.0";
    }

    /**
     * @see ModuleDescriptor#getBuild()
     */
    @Override
    public String getBuild() {
        return "358";
    }

    /**
     * @see ModuleDescriptor#getCopyright()
     */
    @Override
    public String getCopyright() {
        return "(c) Copyright IBM Corp. 2012";
    }

    /**
     * @see ReleasableModule#release()
     */
    @Override
    public void release() {
        // Removes by the same class key used in boot; the manager itself receives no shutdown call
        // here.
        ServiceRegistrar.get().removeService(SecurityProviderManager.class);
    }
}
