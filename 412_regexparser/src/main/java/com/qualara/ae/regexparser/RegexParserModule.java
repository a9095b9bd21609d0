/*
 * Supplies the parser name and the RegexParser class to the inherited parser-registration base,
 * and describes the module with a fixed descriptor.
 */
package com.qualara.ae.regexparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class RegexParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

	/**
	 * This parser name differs from the module name the descriptor reports, so the two cannot be
	 * swapped.
	 */
	public String getParserName() {
		return "regex_parser";
	}

	public Class<? extends Parser> getParserClass() {
		return RegexParser.class;
	}

	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, and every value it returns is a constant
		// literal.
		ModuleDescriptor descriptor = new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "regexparser";
			}
			@Override
			public String getVendor() {
				return "Acme";
			}
			@Override
			public String getVersion() {
				return "3.5.0.0";
			}
			@Override
			public String getBuild() {
				return "406"; //$NON-NLS-1$
			}
			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Ltd. 2012"; //$NON-NLS-1$
			}
		};
		return descriptor;
	}

}
