package com.qualara.ae.regexparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * A module implementation for RegexParser which registers its parser name and
 * parser class into the module registry,also advertizes the version, vendor,
 * copyright, build number etc.
 */
public class RegexParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

    /**
     * Paired with getParserClass below; note this differs from the descriptor's module name
     * "regexparser", so the two strings are not interchangeable.
     */
    public String getParserName() {
        return "regex_parser";
    }

    public Class<? extends Parser> getParserClass() {
        return RegexParser.class;
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose values are fixed literals, so version
        // and build change only by editing them here.
        return new ModuleDescriptor() {

            public String getModuleName() {
                return "regexparser";
            }

            public String getVendor() {
                return "Acme Analytics";
            }

            public String getVersion() {
                return "3.5.0.0";     // This version--bump up as required
            }

            public String getBuild() {
                return "3";     // This build--bump up as required
            }

            public String getCopyright() {
                return "(c) Copyright Acme Analytics 2012";
            }
        };
    }
}
