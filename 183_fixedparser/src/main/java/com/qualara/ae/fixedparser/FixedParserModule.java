package com.qualara.ae.fixedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * A module for registering the {@link FixedParser}
 */
public class FixedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule
{
    /**
     * Names the parser to the system
     * @return a non-blank string
     */
    public String getParserName() {
    	return "fixed_parser";
    }
    
    /**
     * Registers the parser with the system
     * @return the provided parser class
     */
	@Override
	public Class<? extends Parser> getParserClass() {
		return FixedParser.class;
	}
	
	/**
	 * Provides {@link ModuleDescriptor} metadata
	 */
	public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is built on every call, so two calls never return the same
        // instance.
        ModuleDescriptor md  = new ModuleDescriptor() {

            public String getModuleName() {
                 // This module name differs from the "fixed_parser" name returned by
                 // getParserName, so one cannot stand in for the other.
                 return "fixedparser";
            }

            public String getVendor() {
                 return "Example Vendor";
            }

            public String getVersion() {
                 return "3.6.0.0";
            }

            public String getBuild() {
                 return "29";
            }

            public String getCopyright() {
                 return "(c) Copyright Example Vendor 2012";
            }
        };
        return md;
    }
}
