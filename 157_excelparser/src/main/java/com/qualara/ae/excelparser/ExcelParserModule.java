/*
 * Registers a data parser under the name "excel", whose implementation is the ExcelParser class
 * from the excelparser2 package, and identifies the module through a descriptor of fixed strings.
 */
package com.qualara.ae.excelparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class ExcelParserModule
    extends AbstractDataParserRegistrationModule
    implements ReleasableModule
{

    @Override
    public String getParserName()
    {
        return "excel";
    }

    @Override
    public Class<? extends Parser> getParserClass()
    {
        // Written fully qualified with no import; the class sits in the excelparser2 package, not
        // this module's package.
        return com.qualara.ae.excelparser2.ExcelParser.class;
    }

    public ModuleDescriptor getModuleDescriptor(){
        // Each call builds a new anonymous descriptor, but every getter returns a constant, so
        // repeated calls report identical values.
        return new ModuleDescriptor()
        {
            public String getModuleName()
            {
                return "excelparser";
            }
            public String getVendor() {
                return "IBM";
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
                return "(c) Copyright IBM Corp. 2012";
            }
        };
    }
}
