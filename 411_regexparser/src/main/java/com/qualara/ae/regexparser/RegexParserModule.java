/*
 * Supplies a parser name and the RegexParser class to the abstract data-parser registration base
 * class, and describes this module through an anonymous descriptor.
 */
package com.qualara.ae.regexparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class RegexParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

    @Override
    public String getParserName() {
        // The key for RegexParser; it differs from the module name the descriptor returns.
        return "regex_parser";
    }

    @Override
    public Class<? extends Parser> getParserClass() {
        return RegexParser.class;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor, and all of its values are fixed string
        // literals.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return "regexparser";
            }

            @Override
            public String getVendor() {
                return "IBM";
            }

            @Override
            public String getVersion() {
                return "3.2.3.0";
            }

            @Override
            public String getBuild() {
                return "4";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2012";
            }
        };
    }


}
