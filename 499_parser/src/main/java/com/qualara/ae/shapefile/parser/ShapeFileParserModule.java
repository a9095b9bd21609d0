/*
 * Plugs a shape file parser into the module system. On boot, after the base boot, it registers a
 * builder service that hands out parsers. On release, after the base release, it removes that
 * service. It also supplies a parser name, the parser class and a fixed module descriptor.
 */
package com.qualara.ae.shapefile.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class ShapeFileParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {
    /**
     * @see com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule#boot()
     */
    public void boot() {
        super.boot();
        ServiceRegistrar.get().registerService(
            ShapeFileParserBuilder.class, new ShapeFileParserBuilder() {
                // Each build call makes a new ShapeFileParser, so no two callers share one
                // instance.
                public com.qualara.ae.shapefile.parser.ShapeFileParser build() {
                    return new ShapeFileParser();
                }
            } );
    }
    
    public ModuleDescriptor getModuleDescriptor() {
        // A new descriptor object is built on every call, and all of its values are fixed strings.
        return new ModuleDescriptor() {
            
            public String getModuleName() {
                return "shapefileparser";
            }
            
            public String getVendor() {
                return "Example Vendor";
            }
            
            public String getVersion() {
                return "3.5.0.0";
            }
            
            public String getBuild() {
                return "101";
            }
            
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2013";
            }
        };
    }
    
    /**
     * @see com.qualara.ae.module.ReleasableModule#release()
     */
    public void release() {
        super.release();
        // The lookup returns null when nothing is registered, so removal runs only if a builder
        // exists; a second release call skips removal.
        ShapeFileParserBuilder b = ServiceRegistrar.get().getServiceOrNull(ShapeFileParserBuilder.class);
        if (b != null) {
            ServiceRegistrar.get().removeService(ShapeFileParserBuilder.class);
        }
    }
    
    public String getParserName() {
        return "shapefile_parser";
    }
    
    public Class<? extends Parser> getParserClass() {
        return ShapeFileParser.class;
    }
}
