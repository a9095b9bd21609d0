package com.qualara.ae.fixedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * A fixed width data file parser module that makes available all the file reading functionality
 * provided by {@link FixedParser}.
 */
public class FixedParserModule
        extends AbstractDataParserRegistrationModule
        implements ReleasableModule {

    /** Return the unique identifier for this parser. */
    @Override
    public String getParserName() {
        // This parser name differs from the module name "fixedparser" in the descriptor below;
        // they are separate strings, and changing one leaves the other as it is.
        return "fixed_parser";
    }

    /** Return the parser class that this module registers. */
    @Override
    public Class<? extends Parser> getParserClass() {
        return FixedParser.class;
    }

    /** Return information about this module. */
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is built on each call, but every value is a constant, so all
        // instances report the same information.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "fixedparser";
            }

            public String getVendor() {
                return "Example Vendor";
            }

            public String getVersion() {
                return "3.6.0.0";
            }

            public String getBuild() {
                return "39";
            }

            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }
        };
    }

}
