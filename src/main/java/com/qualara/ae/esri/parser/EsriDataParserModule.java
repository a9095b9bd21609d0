/*
 * Makes a parser available through the module framework by giving a descriptor for the module, the
 * name the parser goes under, and the parser class that the inherited registration logic works
 * with.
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
        // A new anonymous descriptor is built on each call, and every field is a fixed literal.
        return new ModuleDescriptor(){
            @Override
            public String getModuleName()
            {
                return "esridataparser"; //$NON-NLS-1$
            }

            @Override
            public String getVendor()
            {
                return "IBM"; //$NON-NLS-1$
            }

            @Override
            public String getVersion()
            {
                return "3.6.0.0"; //$NON-NLS-1$
            }

            @Override
            public String getBuild()
            {
                return "29"; //$NON-NLS-1$
            }

            @Override
            public String getCopyright()
            {
                return "(c) Copyright IBM Corp. 2013"; //$NON-NLS-1$
            }
        };
    }

    @Override
    public String getParserName()
    {
        // This parser name is separate from the module name returned by the descriptor.
        return "esridata_parser"; //$NON-NLS-1$
    }

    @Override
    public Class<? extends Parser> getParserClass()
    {
        // Gives back the class object rather than an instance.
        return EsriDataParser.class;
    }

    @Override
    public void boot()
    {
        // Adds nothing beyond the base class's boot.
        super.boot();
    }
}
