/*
 * Registers a delimited-text parser by reporting a fixed parser name, the MIME-type keys it
 * accepts, the parser class to use, and a descriptor of constant module metadata, with every
 * method returning a fixed answer.
 */
package com.qualara.ae.delimitedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DelimitedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule
{

    @Override
    public String getParserName()
    {
        return "delimited_parser";
    }

    @Override
    public Collection<String> getSupportedMimeTypes()
    {
        // A new list is built on each call, so every caller gets its own mutable collection
        // holding both the bare "csv" key and the standard "text/csv" type.
        List<String> mimeTypes = new ArrayList<String>();
        mimeTypes.add("csv");
        mimeTypes.add("text/csv");
        return mimeTypes;
    }

    @Override
    public Class<? extends Parser> getParserClass()
    {
        // Only the class is returned; this module creates no parser instance itself.
        return DelimitedParser.class;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // Each call creates a new anonymous descriptor whose getters all return constant strings.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName()
            {
                // This module name has no underscore, unlike the parser name returned above.
                return "delimitedparser";
            }

            @Override
            public String getVendor()
            {
                return "Example Vendor";
            }

            @Override
            public String getVersion()
            {
                return "3.6.0.0";
            }

            @Override
            public String getBuild()
            {
                return "39";
            }

            @Override
            public String getCopyright()
            {
                return "(c) Copyright Example Vendor 2012";
            }
        };
    }

}
