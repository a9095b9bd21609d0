/*
 * Registers a data parser named "excel" by giving the registration base class its name and
 * implementing class, and reports fixed module metadata through an anonymous descriptor.
 */
package com.qualara.ae.excelparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Provides the module registration and descriptor data for the Excel parser.
 */
public class ExcelParserModule
    extends AbstractDataParserRegistrationModule
    implements ReleasableModule {

    @Override
    public String getParserName() {
        return "excel";
    }

    @Override
    public Class<? extends Parser> getParserClass() {
        // Points at ExcelParser in the excelparser2 package, not a class in this module's own
        // package.
        return com.qualara.ae.excelparser2.ExcelParser.class;
    }

    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is built on each call, and every value it reports is a
        // constant.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                // This module name differs from the parser name "excel" returned above.
                return "excelparser";
            }

            @Override
            public String getVendor() {
                return "Example Vendor";
            }

            @Override
            public String getVersion() {
                return "3.0.0.1";
            }

            @Override
            public String getBuild() {
                return "302";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }
        };
    }
}
