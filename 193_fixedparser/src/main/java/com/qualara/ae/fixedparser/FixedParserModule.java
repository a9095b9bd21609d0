/*
 * Registers a parser under a fixed name, giving the base class its implementing class and a module
 * descriptor made only of constant identity strings.
 */
package com.qualara.ae.fixedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class FixedParserModule extends AbstractDataParserRegistrationModule
                implements ReleasableModule  {
    @Override
    public String getParserName() {
        // Registration name for the parser; the descriptor's module name is a different string
        // with no underscore.
        return "fixed_parser";
    }


    public Class<? extends Parser> getParserClass() {
        // Returns the class object rather than an instance.
        return FixedParser.class;
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose every getter returns a literal.
        return new ModuleDescriptor() {

            public String getModuleName() {
                return "fixedparser";
            }

            public String getVendor() {
                return "IBM";
            }

            public String getVersion() {
                return "3.1.1.0";
            }

            public String getBuild() {
                return "41";
            }

            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2012";
            }

        };
    }

}
