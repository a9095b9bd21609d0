/*
 * Supplies a module descriptor plus the parser name and parser class that the inherited data
 * parser registration base works with; the only runtime behaviour added here is returning these
 * fixed values.
 */
package com.qualara.ae.esri.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * EsriDataParserModule
 * 
 * Module that registers the Esri data parser.
 */
public class EsriDataParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose methods return constant strings, so
        // repeated calls yield equal metadata but distinct objects.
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
                return "2.1.0.1";
            }

            @Override
            public String getBuild() {
                return "151";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2013";
            }
        };
    }

    public String getParserName() {
        // Parser name, kept separate from the module name reported by the descriptor.
        return "esridata_parser";
    }

    public Class<? extends Parser> getParserClass() {
        return EsriDataParser.class;
    }

    @Override
    public void boot() {
        // Only delegates to the superclass boot; no extra startup work is added here.
        super.boot();
    }
}
