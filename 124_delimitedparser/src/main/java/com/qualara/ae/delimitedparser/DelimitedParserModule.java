/*
 * Supplies the registration details for a delimited-text parser: a fixed parser name, the content
 * type keys it handles, the parser class, and descriptive module metadata. All values are constant
 * literals, so repeated calls report the same data.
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

    /**
     * Builds a new list on each call, so a caller that changes the result doesn't affect later
     * calls; it lists both the bare "csv" key and the "text/csv" type.
     */
    public Collection<String> getSupportedMimeTypes()
    {
        final List<String> mimeTypes = new ArrayList<String>();
        mimeTypes.add("csv");
        mimeTypes.add("text/csv");
        return mimeTypes;
    }

    @Override
    public Class<? extends Parser> getParserClass()
    {        
        // Returns the class object rather than an instance, leaving creation of parser objects to
        // the caller.
        return DelimitedParser.class;
    }

    public ModuleDescriptor getModuleDescriptor()
    {
        // Creates a new anonymous descriptor on every call; each getter returns a fixed string.
        return new ModuleDescriptor()
        {
            public String getModuleName()
            {
                return "delimitedparser";
            }

            public String getVendor()
            {
                return "IBM";
            }

            public String getVersion()
            {
                return "3.5.0.0";
            }

            public String getBuild()
            {
                return "101";
            }

            public String getCopyright()
            {
                return "(c) Copyright IBM Corp. 2012";
            }
        };
    }
}
