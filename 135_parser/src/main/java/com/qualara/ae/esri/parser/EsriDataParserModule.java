/*
 * Registers a parser with the module system by supplying a constant module descriptor, the name
 * the parser is registered under, and the parser's class, while boot keeps the base registration
 * module's behaviour.
 */
package com.qualara.ae.esri.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class EsriDataParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // The anonymous descriptor returns only constant strings, so each call builds a new object
        // with the same values.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return "esridataparser";
            }

            @Override
            public String getVendor() {
                return "IBM";
            }

            @Override
            public String getVersion() {
                return "3.5.0.0";
            }

            @Override
            public String getBuild() {
                return "3";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2013";
            }
        };
    }

    @Override
    public String getParserName() {
        // This registration name differs from the module name "esridataparser" returned above, so
        // the two must not be swapped.
        return "esridata_parser";
    }

    @Override
    public Class<? extends Parser> getParserClass() {
        // Hands back the class, not an instance.
        return EsriDataParser.class;
    }

    @Override
    public void boot() {
        // Adds nothing of its own and only runs the inherited boot.
        super.boot();
    }
}
