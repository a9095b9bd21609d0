/*
 * Pairs the parser name "regex_parser" with the RegexParser class for the inherited registration
 * base, and describes the module through a descriptor of fixed strings.
 */
package com.qualara.ae.regexparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class RegexParserModule extends AbstractDataParserRegistrationModule implements
		ReleasableModule {

	@Override
	public String getParserName() {
		// Differs from the module name "regexparser" returned by the descriptor; the two are
		// separate identifiers.
		return "regex_parser";
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		return RegexParser.class;
	}
    
    public ModuleDescriptor getModuleDescriptor(){
        // A new anonymous descriptor is built on each call, but every getter returns a constant,
        // so the instances are interchangeable.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "regexparser";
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
