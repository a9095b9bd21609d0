package com.qualara.ae.shapefile.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * ShapeFileParserModule is a Module implementation that provides a means
 * to register the ShapeFileParser with the Application Engine and makes it
 * available for others to use.
 *
 */
public class ShapeFileParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

    /**
     * Performs module boot to register the ShapeFileParserBuilder with the App Engine
     * ServiceRegistrar.
     */
    public void boot() {
        // The superclass boot runs before the builder is registered.
        super.boot();
        ServiceRegistrar.get().registerService(ShapeFileParserBuilder.class,
                new ShapeFileParserBuilder() {
                    // Each build call returns a new ShapeFileParser, so callers of the registered
                    // builder never share one parser instance.
                    public ShapeFileParser build() {
                        return new ShapeFileParser();
                    }
                });
    }

    /**
     * Returns the package Module descriptor.
     */
    public ModuleDescriptor getModuleDescriptor() {
        // A new descriptor with fixed values is built on every call.
        return new ModuleDescriptor() {
            public String getModuleName() { return "shapefileparser"; }
            public String getVendor() { return "ExampleVendor"; }
            public String getVersion() { return "3.2.3.0"; }
            public String getBuild() { return "4"; }
            public String getCopyright() { return "(c) Copyright ExampleVendor 2013"; }
        };
    }

    /**
     * Unregisters the ShapeFileParserBuilder from the App Engine
     * ServiceRegistrar if it is registered.
     */
    public void release() {
        // The superclass release runs first, and the builder is removed afterwards.
        super.release();
        ShapeFileParserBuilder sb = ServiceRegistrar.get().
            getServiceOrNull(ShapeFileParserBuilder.class);
        // The lookup guard makes release harmless when the builder was never registered or was
        // already removed, so calling release twice is fine.
        if (sb != null)
            ServiceRegistrar.get().removeService(ShapeFileParserBuilder.class);
    }

    public String getParserName() {
        return "shapefile_parser";
    }

    public Class<? extends Parser> getParserClass() {
        return ShapeFileParser.class;
    }
}
