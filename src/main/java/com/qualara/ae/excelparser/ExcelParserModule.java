/*
 * Registers a data parser under the name "excel" and supplies the module's descriptor. The parser
 * class it registers lives in the excelparser2 package rather than in this module's own package.
 */
package com.qualara.ae.excelparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class ExcelParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule
{
    /**
     * This name is the key under which the registration base class files the parser class.
     */
    @Override
    public String getParserName()
    {
        return "excel";
    }

    @Override
    public Class<? extends Parser> getParserClass()
    {
        return com.qualara.ae.excelparser2.ExcelParser.class;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // A new anonymous descriptor is built on every call, but all of its values are constants,
        // so repeated calls return equal data.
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
                return "Acme Vendor";
            }

            @Override
            public String getVersion()
            {
                return "3.5.0.0";
            }

            @Override
            public String getBuild()
            {
                return "129";
            }

            @Override
            public String getCopyright()
            {
                return "(c) Copyright Acme Vendor 2012";
            }
        };
    }
}
