/*
 * Registers the shapefile parser with the module system by supplying its name and class to the
 * base registration class. On boot, it also publishes a builder service that creates a new
 * ShapeFileParser on each call. Release reverses this after the base release runs.
 */
package com.qualara.ae.shapefile.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class ShapeFileParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule{

	

	/**
	 * Default constructor
	 */
	public ShapeFileParserModule() {
		//provide no arg constructor at minimum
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
	public void boot() {
		super.boot();
		//register parser builder service
		ServiceRegistrar.get().registerService(ShapeFileParserBuilder.class, new ShapeFileParserBuilder() {
			public ShapeFileParser build() {
				// Each build call returns a fresh parser, so callers never share one parser
				// instance.
				return new ShapeFileParser();
			}
		});
	}
	
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is created on every call, and its values are constants.
		return new ModuleDescriptor(){
			@Override
			public String getModuleName() {
				return "shapefileparser";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}

			@Override
			public String getVersion() {
				return "3.1.0.0";
			}

			@Override
			public String getBuild() {
				return "130";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2013";
			}
		};
	}

	@Override
	public void release() {
		super.release();
		
		ShapeFileParserBuilder instance = (ShapeFileParserBuilder) ServiceRegistrar.get().getServiceOrNull(ShapeFileParserBuilder.class);
		// Removal is skipped when no builder is registered, such as when boot never ran.
		if(instance != null){
			ServiceRegistrar.get().removeService(ShapeFileParserBuilder.class);
		}
	}
}
