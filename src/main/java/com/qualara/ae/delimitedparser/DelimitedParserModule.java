package com.qualara.ae.delimitedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <P>Implements the module for the DelimitedParser.</P>
 */
public class DelimitedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {
    
    /**
     * Returns the name of this parser
     * 
     * @return String
     */
    @Override
    public String getParserName() {
        // This parser name uses an underscore, unlike the module name "delimitedparser" in the
        // descriptor.
        return "delimited_parser";
    }
    
    /**
     * Returns the mime-types supported by the DelimitedParser
     * 
     * @return Collection<String> list of supported mime-types
     */
    @Override
    public Collection<String> getSupportedMimeTypes() {
        // A new list is built on each call, so a caller can change the result without affecting
        // later calls. Both the bare "csv" and the "text/csv" form are listed.
        List<String> types = new ArrayList<String>();
        types.add("csv");
        types.add("text/csv");
        return types;
    }

    /**
     * Returns the parser class that implements the {@link Parser} interface for this parser
     * 
     * @return Class<? extends Parser>
     */
    @Override
    public Class<? extends Parser> getParserClass() {
        return DelimitedParser.class;
    }
    
    /**
     * Returns an anonymous {@link ModuleDescriptor} implementation with hard-coded values for
     *  each of the module's properties.
     *
     * @return ModuleDescriptor
     */
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Every call returns a new descriptor holding only fixed values, so descriptors from
        // separate calls are equal in content but never the same object.
        return new ModuleDescriptor() {
            public String getModuleName() { return "delimitedparser"; }
            public String getVendor() { return  "Sample Vendor"; }
            public String getVersion() { return "3.5.0.0"; }
            public String getBuild() {return "406"; }
            public String getCopyright() { return "(c) Copyright Sample Vendor 2012"; }
        };
    }

}
