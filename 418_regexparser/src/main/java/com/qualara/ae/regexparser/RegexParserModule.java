package com.qualara.ae.regexparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Module for the regex parser implementation. This module provides a concrete
 * implementation for <code>AbstractDataParserRegistrationModule</code> using the
 * custom regex parser implementation.
 */
public class RegexParserModule extends AbstractDataParserRegistrationModule
		implements ReleasableModule {

	/**
	 * A unique name for referencing the custom regex parser implementation
	 * registered by this module.
	 * 
	 */
	public String getParserName() {
		// Other code refers to this parser by this exact string, so renaming it breaks every
		// reference that still uses the old name.
		return "regex_parser";
	}

	/**
	 * Get the class instance representing the custom implementation of
	 * <code>com.qualara.ae.iodatadef.parser.Parser</code>.
	 * 
	 */
	public Class<? extends Parser> getParserClass() {
		return RegexParser.class;
	}

	/**
	 * Shows information about this module, such as its name, provider, and
	 * version.
	 * 
	 */
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, but every getter returns a fixed literal,
		// so all instances report identical values.
		return new ModuleDescriptor() {
			
			public String getModuleName() {
				return "regexparser";
			}

			
			public String getVendor() {
				return "Acme";
			}

			
			public String getVersion() {
				return "3.6.0.0";
			}

			
			public String getBuild() {
				return "29";
			}

			
			public String getCopyright() {
				return "(c) Copyright Acme Corp. 2012";
			}
		};
	}

}
