/*
 * Makes a shapefile parser available to the rest of the program. On boot it registers a builder
 * service that creates parsers, and on release it removes that service again. It also supplies a
 * fixed module descriptor and the parser name and class that the base registration module uses.
 */
package com.qualara.ae.shapefile.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * This is used to register the ShapeFileParserBuilder for the ShapeFile
 * file support
 * **/
public class ShapeFileParserModule
		extends AbstractDataParserRegistrationModule implements ReleasableModule {
	
	@Override
	public void boot() {
		super.boot(); 

		//register the builder to be used to get ShapeFileParser
		ServiceRegistrar.get().registerService(
				ShapeFileParserBuilder.class,
				new ShapeFileParserBuilder() {
					@Override
					public ShapeFileParser build() {
						// Each call builds a new parser, so callers never share one instance.
						return new ShapeFileParser();
					}
				});
	}
	
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new descriptor whose values are all fixed literals.
		return new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				return "shapefileparser";
			}
			
			@Override
			public String getVendor() {
				return "Acme Corp"; //$NON-NLS-1$
			}
			
			@Override
			public String getVersion() {
				return "2.0.0.1"; //$NON-NLS-1$ 
			}
			
			@Override
			public String getBuild() {
				return "46";
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Corp. 2013";
			}
		};
	}
	
	@Override
	public void release() {
		super.release();
		// remove the service we registered
		ShapeFileParserBuilder service = ServiceRegistrar.get().getServiceOrNull(ShapeFileParserBuilder.class);       
		// Removal happens only when a builder is registered under this class, whichever object
		// that is.
		if(service != null) {
			ServiceRegistrar.get().removeService(ShapeFileParserBuilder.class);
		}
	} 
	
	//---------------------------------------------------------
	// Extension point impl
	//---------------------------------------------------------
	@Override
	public String getParserName() {
		return "shapefile_parser"; //$NON-NLS-1$
	}
	
	@Override
	public Class<? extends Parser> getParserClass() {
		// The class is returned instead of an instance.
		return ShapeFileParser.class;
	}
}
