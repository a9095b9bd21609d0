/*
 * Supplies a parser name and the FixedParser class to its registration base class, and describes
 * the module through an anonymous descriptor whose getters all return constant strings.
 */
package com.qualara.ae.fixedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class FixedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule   {

	public String getParserName() {
		return "fixed_parser";
	}

	public Class<? extends Parser> getParserClass() {
		// Returned as a class object rather than an instance, so construction is left to the
		// caller.
		return FixedParser.class;
	}

	public ModuleDescriptor getModuleDescriptor() {
		// A new descriptor object is built on each call, so two calls never return the same
		// instance.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "fixedparser";
			}

			public String getVendor() {
				return "Acme";
			}

			public String getVersion() {
				return "3.1.0.0";
			}

			public String getBuild() {
				return "130";
			}

			public String getCopyright() {
				return "(c) Copyright Acme 2012";
			}
		};
	}
}
