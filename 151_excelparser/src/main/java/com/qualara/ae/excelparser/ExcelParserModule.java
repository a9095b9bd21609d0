/*
 * Registers an Excel parser with the data-parser registration base under the name "excel" and
 * points it at the ExcelParser implementation class. It also supplies fixed module metadata
 * through an anonymous descriptor.
 */
package com.qualara.ae.excelparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Module class registering the Excel parser as a data parser under the name "excel".
 */
public class ExcelParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {


    @Override
    public String getParserName() {
        // Returned as the parser's registration name, so changing this literal changes the name
        // the parser is registered under.
        return "excel";
    }

    @Override
    public Class<? extends Parser> getParserClass() {
        // Hands back the class object rather than an instance, and the implementation comes from
        // the excelparser2 package, not this one.
        return com.qualara.ae.excelparser2.ExcelParser.class;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose values are all constant string
        // literals.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                // The module name is distinct from the parser name "excel" returned above.
                return "excelparser";  //$NON-NLS-1$
            }

            @Override
            public String getVendor() {
                return "Vendorco"; //$NON-NLS-1$
            }

            @Override
            public String getVersion() {
                return "3.5.0.0"; //$NON-NLS-1$
            }

            @Override
            public String getBuild() {
                return "319"; //$NON-NLS-1$
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Vendorco 2012"; //$NON-NLS-1$
            }
        };
    }
}
