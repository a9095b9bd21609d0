/*
 * Pairs the parser name "fixed_parser" with the FixedParser class for the inherited registration
 * base, and describes the module itself through an anonymous descriptor of fixed strings.
 */
package com.qualara.ae.fixedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class FixedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule
{
	@Override
	public String getParserName()
	{
		// This parser name has an underscore, unlike the module name below, so the two are
		// separate strings.
		return "fixed_parser"; //$NON-NLS-1$
	}

	@Override
	public Class<? extends Parser> getParserClass()
	{
		// Returned as a class, not an instance, so creating parser objects is left to the caller.
		return FixedParser.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call builds a new descriptor object, though all of its values are constants.
		return new ModuleDescriptor()
		{

			@Override
			public String getModuleName()
			{
				return "fixedparser"; //$NON-NLS-1$
			}

			@Override
			public String getVendor()
			{
				return "Example Vendor"; //$NON-NLS-1$
			}

			@Override
			public String getVersion()
			{
				return "3.5.0.0"; //$NON-NLS-1$
			}

			@Override
			public String getBuild()
			{
				return "3"; //$NON-NLS-1$
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright Example Corp. 2012"; //$NON-NLS-1$
			}
		};
	}

}
