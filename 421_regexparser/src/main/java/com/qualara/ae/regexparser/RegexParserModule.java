/*
 * Supplies a parser name and the RegexParser class through the registration base's overrides, and
 * a descriptor of constant module details, so the class holds no state of its own.
 */
package com.qualara.ae.regexparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Module to register the Regex parser with the system.
 * 
 */
public class RegexParserModule extends AbstractDataParserRegistrationModule
                implements ReleasableModule {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule#getParserName()
	 */
	@Override
	public String getParserName() {
		// A constant name paired with the parser class below.
		return "regex_parser";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule#getParserClass()
	 */
	@Override
	public Class<? extends Parser> getParserClass() {
		// Returns the class object, not an instance, so no parser is created here.
		return RegexParser.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, but all of its values are constant strings.
		return new ModuleDescriptor() {

			public String getModuleName() {
				// This module name differs from the parser name above, which has an underscore.
				return "regexparser";
			}

			public String getVendor() {
				return "Example Vendor";
			}

			public String getVersion() {
				return "3.0.0.1";
			}

			public String getBuild() {
				return "302";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
		};
	}
}
