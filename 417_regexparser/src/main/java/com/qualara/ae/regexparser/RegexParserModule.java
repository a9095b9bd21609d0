/*
 * Plugs a regex-based parser into the module framework by supplying the registration base class
 * with a parser name and the parser class, plus a fixed descriptor identifying the module.
 */
package com.qualara.ae.regexparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class RegexParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

	@Override
	public String getParserName() {
		// The registration name differs from the module name returned by the descriptor below.
		return "regex_parser";
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		return RegexParser.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		
		// Each call builds a new anonymous descriptor whose values are all hard-coded constants.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "regexparser";
			}

			@Override
			public String getVendor() {
				return "Example Corp";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "319";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Corp. 2012";
			}
		};
	}

}
