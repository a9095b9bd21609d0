/*
 * Adds a shapefile parser to the module system. Boot runs the parent's setup and then registers a
 * builder service whose build method returns a new ShapeFileParser. Release runs the parent's
 * teardown and then removes that builder. The remaining overrides give the base class a parser
 * name and class, and a fixed module identity.
 */
package com.qualara.ae.shapefile.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module for the Shape File parser.
 */
public class ShapeFileParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule
{
	@Override
	public void boot()
	{
		super.boot();
		// The builder is registered under its own interface type, and each build call makes a
		// fresh parser, so callers never share one parser's state.
		ServiceRegistrar.get().registerService(ShapeFileParserBuilder.class, new ShapeFileParserBuilder()
		{
			@Override
			public ShapeFileParser build()
			{
				return new ShapeFileParser();
			}
		});
	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call returns a new descriptor, but every value in it is a constant.
		return new ModuleDescriptor()
		{
			@Override
			public String getModuleName()
			{
				return "shapefileparser";
			}

			@Override
			public String getVendor()
			{
				return "Acme";
			}

			@Override
			public String getVersion()
			{
				return "3.5.0.0";
			}

			@Override
			public String getBuild()
			{
				return "319";
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright Acme Corp. 2013";
			}
		};
	}
	
	@Override
	public void release()
	{
		super.release();
		// The lookup guards the removal, so release does nothing when no builder is registered.
		ShapeFileParserBuilder instance = ServiceRegistrar.get().getServiceOrNull(ShapeFileParserBuilder.class);
		if(instance != null){
			ServiceRegistrar.get().removeService(ShapeFileParserBuilder.class);
		}
	}

	@Override
	public String getParserName()
	{
		return "shapefile_parser";
	}

	@Override
	public Class<? extends Parser> getParserClass()
	{
		return ShapeFileParser.class;
	}
}
