/*
 * Registers a data parser as a releasable module. It supplies the module's identity details, the
 * name the parser is registered under and the parser class, and leaves startup to the inherited
 * boot.
 */
package com.qualara.ae.esri.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class EsriDataParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule
{
	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// A new anonymous descriptor is built on each call, so callers get distinct instances
		// holding the same fixed values.
		return new ModuleDescriptor()
		{
			@Override
			public String getModuleName()
			{
				return "esridataparser";
			}

			@Override
			public String getVendor()
			{
				return "Acme";
			}

			@Override
			public String getVersion()
			{
				return "3.2.3.0";
			}

			@Override
			public String getBuild()
			{
				return "4";
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright Acme Corp. 2013";
			}
		};
	}

	@Override
	public String getParserName()
	{
		// This registration name differs from the module name the descriptor reports.
		return "esridata_parser";
	}

	@Override
	public Class<? extends Parser> getParserClass()
	{
		// A class is returned rather than an instance, so no parser is created here.
		return EsriDataParser.class;
	}
	@Override
	public void boot()
	{
		// Only the inherited startup runs; this override adds no steps of its own.
		super.boot();
		
	}

}
