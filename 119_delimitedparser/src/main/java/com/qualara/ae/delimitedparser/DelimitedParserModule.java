/*
 * Registers DelimitedParser as the parser named "delimited_parser" for two content-type keys and
 * supplies fixed module metadata. Each getter returns constant data and keeps no state.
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
 * Registers the parser for comma separated values
 * 
 */
public class DelimitedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

    @Override
    public String getParserName() {
        return "delimited_parser";
    }

    @Override
    public Collection<String> getSupportedMimeTypes() {
        // A new list is built on every call, so each caller gets its own collection. It holds both
        // the bare "csv" key and the "text/csv" MIME type.
        List<String> mimeTypes = new ArrayList<String>();

        mimeTypes.add("csv");
        mimeTypes.add("text/csv");

        return mimeTypes;
    }

    @Override
    public Class<? extends Parser> getParserClass() {
        // Returns the class rather than an instance, so whoever uses it must construct the parser.
        return DelimitedParser.class;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is created on each call. Its values are literals, so separate
        // calls give equal data in distinct objects.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                // This module name is a separate string from the parser name above; it has no
                // underscore.
                return "delimitedparser";
            }

            @Override
            public String getVendor() {
                return "Acme Analytics";
            }

            @Override
            public String getVersion() {
                return "2.0.0.1";
            }

            @Override
            public String getBuild() {
                return "46";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Acme Analytics Corp. 2012";
            }
        };
    }
}
