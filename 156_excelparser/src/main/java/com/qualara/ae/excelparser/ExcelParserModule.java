/*
 * Supplies the fixed name "excel" and the ExcelParser class to the inherited parser-registration
 * base, and describes the module through constant metadata.
 */
package com.qualara.ae.excelparser;

import com.qualara.ae.excelparser2.ExcelParser;
import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class ExcelParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule
{

	@Override
	public String getParserName()
	{
		return "excel";
	}

	@Override
	public Class<? extends Parser> getParserClass()
	{
		// A Class object is returned rather than an instance, so creating the parser is left to
		// the caller.
		return ExcelParser.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call builds a new anonymous descriptor, but every getter returns a constant
		// literal, so separate instances report identical metadata.
		return new ModuleDescriptor()
		{
			@Override
			public String getModuleName()
			{
				return "excelparser";
			}

			@Override
			public String getVendor()
			{
				return "IBM";
			}

			@Override
			public String getVersion()
			{
				return "3.1.0.0";
			}

			@Override
			public String getBuild()
			{
				return "130";
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright IBM Corp. 2012";
			}
		};
	}

}
