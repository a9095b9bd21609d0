package com.qualara.ae.delimitedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The module definition that implements the ReleasableModule interface
 * for the CSV parser.
 */
public class DelimitedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule
{

    @Override
    public String getParserName()
    {
        // This parser name has an underscore and is a separate string from the module name
        // "delimitedparser" below.
        return "delimited_parser";
    }

    @Override
    public Collection<String> getSupportedMimeTypes()
    {
        // A new list is built on every call, so a caller that changes the returned collection
        // affects no later result.
        List<String> mimeTypes = new ArrayList<String>();
        // Both the bare "csv" key and the standard "text/csv" type map to this parser; dropping
        // either loses that lookup.
        mimeTypes.add("csv");
        mimeTypes.add("text/csv");
        return mimeTypes;
    }

    @Override
    public Class<? extends Parser> getParserClass() {
        return DelimitedParser.class;
    }

    /**
     * Return the module descriptor that describes this CSV parser module.
     * <p>
     * This implementation indicates the name of this module as "delimitedparser",
     * names the vendor, gives a version string, the build number
     * and includes a copyright string.
     */
    
    public ModuleDescriptor getModuleDescriptor() {
    	
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "delimitedparser";
            }
            public String getVendor() {
                return "Example Vendor";
            }
            public String getVersion() {
                return "3.2.3.0";
            }
            public String getBuild()   {
                return "4";
            }
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }
        };
    }
}
