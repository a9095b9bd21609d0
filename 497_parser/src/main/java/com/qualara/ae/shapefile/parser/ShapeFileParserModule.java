/*
 * Makes a shapefile parser available as a plugin module. boot publishes a builder service that
 * creates a new ShapeFileParser on each build call. release withdraws that service after the
 * superclass release. The name and class getters identify the parser to the registration base
 * class.
 */
package com.qualara.ae.shapefile.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class ShapeFileParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {
    @Override
    public void boot() {
        super.boot();
        // Each build call returns a new parser instance rather than a shared one, so callers do
        // not share parser state.
        ServiceRegistrar.get().registerService(ShapeFileParserBuilder.class, new ShapeFileParserBuilder() {
			@Override
			public ShapeFileParser build() {
				return new ShapeFileParser();
			}
        });
    }
    
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "shapefileparser";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "129";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2013";
			}
			
		};
	}
	
    @Override
    public void release() {
        super.release();
        ShapeFileParserBuilder service = ServiceRegistrar.get().getServiceOrNull(ShapeFileParserBuilder.class);
        // Because of the null check, release on a module whose builder was never registered, or
        // was already removed, leaves the registry untouched.
        if (service != null) {
        	ServiceRegistrar.get().removeService(ShapeFileParserBuilder.class);
        }
    }

	@Override
	public String getParserName() {
		return "shapefile_parser";
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		return ShapeFileParser.class;
	}
}
