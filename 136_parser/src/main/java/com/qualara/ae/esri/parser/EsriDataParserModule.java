/*
 * Supplies a module descriptor, a parser name and the EsriDataParser class to its base
 * registration module, which decides how they are used at boot. Every value returned here is a
 * constant.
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
        // An anonymous descriptor made only of constant strings; each call builds a new instance.
        return new ModuleDescriptor()
        {
            public String getModuleName()
            {
                return "esridataparser";
            }

            public String getVendor()
            {
                return "Example Vendor";
            }

            public String getVersion()
            {
                return "3.1.0.0";
            }

            public String getBuild()
            {
                return "130";
            }

            public String getCopyright()
            {
                return "(c) Copyright Example Vendor Corp. 2013";
            }
        };
    }

    public String getParserName()
    {
        // This parser name differs from the module name that the descriptor reports.
        return "esridata_parser";
    }

    public Class<? extends Parser> getParserClass()
    {
        return EsriDataParser.class;
    }

    @Override
    public void boot()
    {
        super.boot();
    }
}
