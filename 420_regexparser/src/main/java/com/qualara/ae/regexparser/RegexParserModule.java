/*
 * Plugs the RegexParser class into the data-parser registration base class by returning a registry
 * name and the implementing class, and describes the module with a fixed descriptor.
 */
package com.qualara.ae.regexparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class RegexParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

    /**
     * This parser key differs from the module name the descriptor reports.
     */
    public String getParserName() {
        return "regex_parser"; //$NON-NLS-1$
    }

    /**
     * Returns a class, not an instance, so creating parsers is left to the caller.
     */
    public Class<? extends Parser> getParserClass() {
        return RegexParser.class;
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose values are all constant literals.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return "regexparser"; //$NON-NLS-1$
            }

            @Override
            public String getVendor() {
                return "Example Vendor"; //$NON-NLS-1$
            }

            @Override
            public String getVersion() {
                return "2.0.0.1"; //$NON-NLS-1$
            }

            @Override
            public String getBuild() {
                return "46"; //$NON-NLS-1$
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012"; //$NON-NLS-1$
            }
        };
    }
}
