/*
 * Registers a parser with the module system. It supplies a fixed module descriptor, the name for
 * the parser and the parser class, and boot delegates entirely to the superclass.
 */
package com.qualara.ae.esri.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Registration module for the {@link EsriDataParser}
 *
 */
public class EsriDataParserModule extends AbstractDataParserRegistrationModule
        implements ReleasableModule {

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // The descriptor is an anonymous class returning constants, so each call builds a new but
        // identical instance.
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
                return "3.0.0.1";
            }

            @Override
            public String getBuild() {
                return "302";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2013";
            }
        };
    }

    /**
     * This parser name is a separate string from the descriptor's module name and differs from it
     * in spelling.
     */
    @Override
    public String getParserName() {
        return "esridata_parser";
    }

    /**
     * Returns the class rather than an instance, so creating the parser is left to the caller.
     */
    @Override
    public Class<? extends Parser> getParserClass() {
        return EsriDataParser.class;
    }

    /**
     * Only calls the superclass, so booting behaves exactly as inherited.
     */
    @Override
    public void boot() {
        super.boot();
    }

}
