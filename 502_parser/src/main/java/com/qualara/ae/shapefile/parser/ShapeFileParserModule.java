/*
 * Wires the shapefile parser into the data-parser module lifecycle: boot publishes a builder
 * service that makes parsers, and release withdraws that service if it is present.
 */
package com.qualara.ae.shapefile.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class ShapeFileParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

	@Override
	public String getParserName() {
		return "shapefile_parser";
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		return ShapeFileParser.class;
	}

	@Override
	public void boot() {
		// Inherited boot steps run before the builder service is published.
		super.boot();
		// Each build() call returns a new ShapeFileParser, so callers never share one parser
		// instance.
		ServiceRegistrar.get().registerService(ShapeFileParserBuilder.class, new ShapeFileParserBuilder() {
			
			@Override
			public ShapeFileParser build() {
				return new ShapeFileParser();
			}
		});
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new descriptor object with fixed values is returned on every call.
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
				return "3.6.0.0";
			}
			
			@Override
			public String getBuild() {
				return "358";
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
		// The null check skips removal when no builder is registered, for example when release
		// runs a second time.
		if(service != null) {
			ServiceRegistrar.get().removeService(ShapeFileParserBuilder.class);
		}
	}
}
