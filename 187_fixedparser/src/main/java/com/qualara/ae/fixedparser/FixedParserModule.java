/*
 * Exposes a parser implementation to the data-parser registration base it extends, through a fixed
 * parser name and the parser class, and also reports fixed module metadata. Nothing here holds
 * state, so the methods can be called in any order.
 */
package com.qualara.ae.fixedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class FixedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule
{
    public String getParserName()
    {
        // The name is a constant literal, so every call returns the same key for this parser.
        return "fixed_parser"; //$NON-NLS-1$
    }

    public Class<? extends Parser> getParserClass()
    {
        // Only the class object is returned; no parser instance is created here.
        return FixedParser.class;
    }

    public ModuleDescriptor getModuleDescriptor()
    {
        // A new anonymous descriptor is built on each call, and every value it returns is a fixed
        // literal.
        return new ModuleDescriptor() {
            public String getCopyright()
            {
                return "(c) Copyright IBM Corp. 2012"; //$NON-NLS-1$
            }

            public String getBuild()
            {
                return "101"; //$NON-NLS-1$
            }

            public String getVersion()
            {
                return "3.5.0.0"; //$NON-NLS-1$
            }

            public String getVendor()
            {
                return "IBM"; //$NON-NLS-1$
            }

            public String getModuleName()
            {
                // This module name differs from the parser name returned by getParserName.
                return "fixedparser";
            }
        };
    }
    
}
