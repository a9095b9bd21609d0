/*
 * Describes a delimited-text parser for the data-parser framework, giving its parser name, the
 * MIME-type keys it covers, the parser class and fixed module metadata.
 */
package com.qualara.ae.delimitedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DelimitedParserModule extends AbstractDataParserRegistrationModule
    implements ReleasableModule {

    public String getParserName() {
        return "delimited_parser";
    }

    public Collection<String> getSupportedMimeTypes() {
        // A fresh list is built on each call, so a caller that changes the result does not affect
        // later calls; it lists both the bare "csv" key and the "text/csv" type.
        List<String> mimeTypes = new ArrayList<String>();
        mimeTypes.add("csv");
        mimeTypes.add("text/csv");
        return mimeTypes;
    }

    public Class<? extends Parser> getParserClass() {
        // Only the class is handed back, so creating parser instances is left to the caller.
        return DelimitedParser.class;
    }

    public ModuleDescriptor getModuleDescriptor ()
    {
        // Each call creates a new anonymous descriptor whose getters all return constant strings.
        return new ModuleDescriptor() {

            public String getModuleName() {
                // This module name has no underscore, unlike the parser name "delimited_parser".
                return "delimitedparser";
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
            }
        };
    }
}
