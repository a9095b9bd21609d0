/*
 * Implements a parser registration base class with a fixed parser key and a parser class from the
 * excelparser2 package, plus a descriptor of constant module metadata.
 */
package com.qualara.ae.excelparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * This {@link ReleasableModule} implementation registers the {@link com.qualara.ae.excelparser2.ExcelParser} class when being run.
 */
public class ExcelParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {
    
    @Override
    public String getParserName() {
        // This key is fixed and differs from the module name "excelparser" that the descriptor
        // reports.
        return "excel";
    }
    
    @Override
    public Class<? extends Parser> getParserClass() {
        // Names the class in the excelparser2 package, not a class from this module's own package.
        return com.qualara.ae.excelparser2.ExcelParser.class;
    }
    
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor, and every getter returns a fixed literal.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return "excelparser";
            }
            
            @Override
            public String getVersion() {
                return "3.6.0.0";
            }
            
            @Override
            public String getVendor() {
                return "Examplesoft";
            }
            
            @Override
            public String getCopyright() {
                return "(c) Copyright Examplesoft Ltd. 2012";
            }
            
            @Override
            public String getBuild() {
                return "29";
            }
        };
    }
}
