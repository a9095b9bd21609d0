package com.qualara.ae.fixedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

//FixedParserModule class
//This module can be considered the entry point for the Fixed Parser module. It tells the engine that the module
//contains a reader which must be registered to so it can be identified as a valid reader.
public class FixedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule{

    @Override
    public String getParserName() {
        // The parser is registered under this name, which is spelled differently from the module
        // name "fixedparser" in the descriptor below.
        return "fixed_parser";
    }

    @Override
    public Class<? extends Parser> getParserClass() {
        // Only the class is handed over here, not an instance.
        return FixedParser.class;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call returns a new anonymous descriptor whose values are all fixed strings.
        return new ModuleDescriptor(){

            public String getModuleName() {
                String moduleName = "fixedparser";
                return moduleName;
            }

            public String getVendor() {
                return "Example Vendor";
            }

            public String getVersion() {
                return "3.6.0.0";
            }

            public String getBuild() {
                return "358";
            }

            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }};
    }    
}
