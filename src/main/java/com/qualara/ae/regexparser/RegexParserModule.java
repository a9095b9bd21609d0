/*
 * Makes the regex parser available to the data-parser registration framework by returning its
 * parser name and its parser class. It also describes the module itself through a descriptor built
 * from fixed strings.
 */
package com.qualara.ae.regexparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Registration module that makes the regex parser available under its parser name.
 */
public class RegexParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {
    
    public RegexParserModule() {
    }
            
    @Override
    public String getParserName() {
        // This parser name is separate from the module name returned by getModuleName.
        return "regex_parser";
    }
    
    @Override
    public Class<? extends Parser> getParserClass() {
        // Returns the class rather than an instance, so creating parser objects is left to the
        // caller.
        return RegexParser.class;
    }
       
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor, but because every value is a fixed literal,
        // repeated calls report the same metadata.
        return new ModuleDescriptor() {
            
            @Override
            public String getModuleName() {
                return "regexparser";
            }
            
            @Override
            public String getVendor() {
                return "Acme Software";
            }
            
            @Override
            public String getVersion() {
                return "3.1.0.0";
            }
            
            @Override
            public String getBuild() {
                return "130";
            }
            
            @Override
            public String getCopyright() {
                return "(c) Copyright Acme Software 2012";
            }
        };
    }
}
