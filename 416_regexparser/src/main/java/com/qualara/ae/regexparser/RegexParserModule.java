/*
 * Declares the regex parser's registration module: it gives the registration base class a fixed
 * parser name and the RegexParser class, and builds a descriptor whose fields are all constant
 * strings.
 */
package com.qualara.ae.regexparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Registration module class
 */
public class RegexParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

    @Override
    public String getParserName() {
        // This parser name is separate from the "regexparser" module name that the descriptor
        // below returns.
        return "regex_parser";
    }

    @Override
    public Class<? extends Parser> getParserClass() {
        // Returns the class object rather than an instance, so creating parsers is left to the
        // caller.
        return RegexParser.class;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor, but every getter returns a fixed literal,
        // so all of them report the same values.
        return new ModuleDescriptor(){

            @Override
            public String getModuleName() {
               return "regexparser";
            }

            @Override
            public String getVendor() {
                return "Example Corp";
            }

            @Override
            public String getVersion() {
                return "3.6.0.0";
            }

            @Override
            public String getBuild() {
                return "358";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Corp. 2012";
            }
        };
    }

}
