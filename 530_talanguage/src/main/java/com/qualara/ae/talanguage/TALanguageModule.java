/*
 * Registers a language detection function with the function holder service at boot and describes
 * the module through a constant descriptor. Registration waits on a service listener, so boot can
 * run before that service exists. The release method does nothing.
 */
package com.qualara.ae.talanguage;

import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.talanguage.asl.DetectLanguage;
import com.qualara.utilities.services.ServiceRegistrar;

public class TALanguageModule implements ReleasableModule {

    public TALanguageModule() {
    }

    public void boot() {
        // Register the language detection function once the function holder service is available
        ServiceRegistrar.get().onService(FunctionHolder.class, new ServiceRegistrar.ServiceListener() {

            // Runs when the function holder service becomes available, which is why the service is
            // fetched here rather than in boot.
            public void available() {
                FunctionHolder fh = (FunctionHolder) ServiceRegistrar.get().getService(FunctionHolder.class);
                fh.addFunction(new DetectLanguage());
            }
        });
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor, but every getter returns a constant.
        return new ModuleDescriptor() {

            public String getModuleName() {
                return "talanguage";
            }

            public String getVendor() {
                return "IBM";
            }

            public String getVersion() {
                return "3.5.0.0";
            }

            public String getBuild() {
                return "319";
            }

            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2014";
            }
        };
    }

    public void release() {
    }
}
