package com.qualara.ae.regexparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Registration for the regex parser.
 */
public class RegexParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

	/**
     *  Get the parser functional name.
     * 
     *  @return The parser functional name.
     */
    public String getParserName() {
        return "regex_parser";
    }

    /**
     *  Get the parser exact java class.
     * 
     *  @return Gets the exact parser java class.
     */
	public Class<? extends Parser> getParserClass() {
	    return RegexParser.class;
    }

    @Override
	public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor, so two calls never return the same object
        // when compared with ==.
        return new ModuleDescriptor () {

            public String getModuleName() {
                // This module name is a separate string from the parser name "regex_parser";
                // changing one leaves the other as it is.
                return "regexparser";
            }

            public String getVendor() {
                return "Example Corp";
            }

            public String getVersion() {
                return "3.5.0.0";	
            }

            public String getBuild() {
                return "101";
            }

            public String getCopyright() {
                return "(c) Copyright Example Corp. 2012";
            }
        };
	}
}
