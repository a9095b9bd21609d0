/*
 * Makes a shapefile parser available to the module system: boot registers a builder service under
 * the ShapeFileParserBuilder key, and release removes it again. The parser's name and class are
 * returned through the methods the base registration module declares, and fixed module metadata
 * comes from an anonymous descriptor.
 */
package com.qualara.ae.shapefile.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class ShapeFileParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule
{
	@Override
	public void boot()
	{
		super.boot();
		// The builder keeps no state, so each build call returns a new, separate ShapeFileParser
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
		// Each call creates a new descriptor object, though its values are always the same.
		return new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				return("shapefileparser");
			}
			
			@Override
			public String getVendor() {
				return("Example Vendor");
			}
			
			@Override
			public String getVersion() {
				return("3.6.0.0");
			}
			
			@Override
			public String getBuild() {
				return("39");
			}
			
			@Override
			public String getCopyright() {
				return("(c) Copyright Example Vendor 2013");
			}
		};
	}

	@Override
	public void release()
	{
		super.release();
		
		// Unregister the builder service only if it is still registered
		ShapeFileParserBuilder service = ServiceRegistrar.get().getServiceOrNull(ShapeFileParserBuilder.class);
		if(service!=null)
			ServiceRegistrar.get().removeService(ShapeFileParserBuilder.class);
	} 

	@Override
	public String getParserName() {
		return("shapefile_parser");
	}

	/**
	 * Matches the parser name returned above.
	 */
	@Override
	public Class<? extends Parser> getParserClass() {
		return(ShapeFileParser.class);
	}
}
