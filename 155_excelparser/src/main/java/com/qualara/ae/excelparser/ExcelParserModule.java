/*
 * Registers a parser under the name "excel" through the data-parser registration base class, and
 * reports fixed identity metadata for the module through an anonymous descriptor.
 */
package com.qualara.ae.excelparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class ExcelParserModule 
extends AbstractDataParserRegistrationModule
implements  ReleasableModule
{
    public String getParserName() { return "excel"; }
    public Class<? extends Parser> getParserClass()
    {
        // The returned class sits in the excelparser2 package, not in this module's package.
        return com.qualara.ae.excelparser2.ExcelParser.class;
    }

    public ModuleDescriptor getModuleDescriptor()
    {
        // Each call builds a new anonymous descriptor whose values are constant literals.
        ModuleDescriptor descr = new ModuleDescriptor()
        {
            public String getModuleName() { return "excelparser"; }
            public String getVendor() { return "Sample Vendor"; }
            public String getVersion () { return "2.0.0.1"; }
            public String getBuild() { return "46";}
            public String getCopyright() { return "(c) Copyright Sample Vendor 2012"; }
        };
        return descr;
    }
}
