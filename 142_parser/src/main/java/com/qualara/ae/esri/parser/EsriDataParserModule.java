/*
 * Supplies a parser name, the EsriDataParser class and fixed module metadata to its superclass,
 * which these overrides feed; boot adds nothing beyond the inherited startup.
 */
package com.qualara.ae.esri.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class EsriDataParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule
{
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call builds a new anonymous descriptor whose getters all return fixed literals.
		return new ModuleDescriptor()
		{
			public String getModuleName()
			{
				return "esridataparser"; //$NON-NLS-1$
			}

			public String getVendor()
			{
				return "ExampleVendor";
			}

			public String getVersion()
			{
				return "3.5.0.0";
			}

			public String getBuild()
			{
				return "406";
			}

			public String getCopyright()
			{
				return "(c) Copyright ExampleVendor 2013";
			}
		};
	}

	public String getParserName()
	{
		// Distinct from the module name above.
		return "esridata_parser";
	}

	public Class< ? extends Parser> getParserClass()
	{
		return EsriDataParser.class;
	}

	@Override
	public void boot()
	{
		// Delegates only to the inherited boot.
		super.boot();
	}
}
