/*
 * Pairs the name regex_parser with the RegexParser class for its abstract base class and returns a
 * fixed module descriptor. Every getter returns a constant, so the module holds no state.
 */
package com.qualara.ae.regexparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class RegexParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

	@Override
	public String getParserName() {
		// This parser key differs from the module name regexparser that the descriptor returns, so
		// the two are not interchangeable.
		return "regex_parser";
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		return RegexParser.class;
	}

	public ModuleDescriptor getModuleDescriptor() {
		
		// Each call builds a new anonymous descriptor, but its values are constant.
		return new ModuleDescriptor() {
			
			public String getModuleName() {
				return "regexparser";
			}
			public String getVendor() {
				return "Example Vendor";
			}
			public String getVersion() {
				return "3.6.0.0";
			}
			public String getBuild() {
				return "39";
			}
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
		};
	}
}
