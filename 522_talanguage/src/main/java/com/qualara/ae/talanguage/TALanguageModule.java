package com.qualara.ae.talanguage;

import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.talanguage.asl.DetectLanguage;
import com.qualara.utilities.services.ServiceRegistrar;

public class TALanguageModule implements ReleasableModule {

    public void boot() {
        // Register the language detection function once the function holder service is available
        ServiceRegistrar.get().onService(FunctionHolder.class, new ServiceRegistrar.ServiceListener() {
            public void available() {
                // The holder is looked up inside the callback, not in boot, so it is fetched only
                // once the registrar reports it available.
                FunctionHolder fh = (FunctionHolder) ServiceRegistrar.get().getService(FunctionHolder.class);
                fh.addFunction(new DetectLanguage());
            }
        });

    }

    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose getters return constant strings.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "talanguage";
            }

            public String getVendor() {
                return "Example Vendor";
            }

            public String getVersion() {
                return "3.6.0.0";
            }

            public String getBuild() {
                return "24";
            }

            public String getCopyright() {
                return "(c) Copyright Example Vendor 2014, 2024";
            }


        };
    }



    /**
     * The body is empty, so releasing the module changes nothing.
     */
    public void release() {
    }
}
