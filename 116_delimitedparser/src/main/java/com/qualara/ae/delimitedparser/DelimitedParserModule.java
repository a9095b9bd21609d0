/*
 * Gives the base parser registration module a fixed parser name, the MIME type strings it accepts
 * and the DelimitedParser class, and describes itself through constant module descriptor values.
 */
package com.qualara.ae.delimitedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A module that registers a data parser. In this case
 * a {@link DelimitedParser} is provided.
 *
 */
public class DelimitedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

    @Override
    public String getParserName() {
        // This parser identifier differs from the module name that the descriptor reports.
        return "delimited_parser";
    }

    @Override
    public Collection<String> getSupportedMimeTypes() {
        // A new list is built on each call, so callers can change it without affecting later
        // calls.
        List<String> mimeTypes = new ArrayList<String>();

        // Both the bare "csv" token and the standard "text/csv" type are listed.
        mimeTypes.add("csv");
        mimeTypes.add("text/csv");

        return mimeTypes;
    }

    @Override
    public Class<? extends Parser> getParserClass() {
        // Only the class is returned; no parser instance is created here.
        return DelimitedParser.class;
    }

    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is created on each call, and each of its getters returns a
        // constant string.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "delimitedparser";
            }

            public String getVendor() {
                return "ExampleVendor";
            }

            public String getVersion() {
                return "3.1.0.0";
            }

            public String getBuild() {
                return "130";
            }

            public String getCopyright() {
                return "(c) Copyright ExampleVendor 2012";
            }
        };
    }
}
