/*
 * Makes a shape-file parser available through the data parser module and keeps a builder for it in
 * the global service registrar across the module's lifecycle. Boot runs the superclass boot first,
 * then registers the builder; release runs the superclass release, then removes the builder. The
 * module also supplies the parser's name, its class and a fixed descriptor.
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
		// Each build call returns a new parser, so callers never share one parser instance.
		ServiceRegistrar.get().registerService(ShapeFileParserBuilder.class, new ShapeFileParserBuilder() {
			public ShapeFileParser build() {
				return new ShapeFileParser();
			}
		});
	}

	@Override
	public String getParserName() {
		return "shapefile_parser";
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		return ShapeFileParser.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "shapefileparser";
			}

			public String getVendor() {
				return "Acme";
			}

			public String getVersion() {
				return "3.5.0.0";
			}

			public String getBuild() {
				return "3";
			}

			public String getCopyright() {
				return "(c) Copyright Acme Corp. 2013";
			}
		};
	}

	@Override
	public void release() {
		super.release();
		// Removal happens only when a builder is registered, so a release without a prior boot, or
		// a second release, skips removeService.
		ShapeFileParserBuilder service = ServiceRegistrar.get().getServiceOrNull(ShapeFileParserBuilder.class);
		if (service != null) {
			ServiceRegistrar.get().removeService(ShapeFileParserBuilder.class);
		}
	}
}
