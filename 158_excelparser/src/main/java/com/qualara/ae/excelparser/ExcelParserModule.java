/*
 * Supplies the inherited parser registration with a parser name and an implementing class, and
 * describes the module through a descriptor whose values are all constants.
 */
package com.qualara.ae.excelparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 *
 * This is the module that will provide the 'excel' parser when
 * loaded.
 *
 */
public class ExcelParserModule
    extends AbstractDataParserRegistrationModule
    implements ReleasableModule
{
    /** {@inheritDoc} */
    @Override
    public String getParserName()
    {
        return "excel";
    }

    /** {@inheritDoc} */
    @Override
    public Class<? extends Parser> getParserClass()
    {
        // The implementing class comes from the excelparser2 package, not from this module's own
        // package.
        return com.qualara.ae.excelparser2.ExcelParser.class;
    }

    /** {@inheritDoc} */
	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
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
				return "Example Corp";
			}

			@Override
			public String getVersion()
			{
				return "3.6.0.0";
			}

			@Override
			public String getBuild()
			{
				return "358";
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright Example Corp. 2012";
			}
		};
	}

}
