/*
 * Registers FixedParser under the name "fixed_parser" through the data parser registration base
 * class, and describes the module with constant metadata.
 */
package com.qualara.ae.fixedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class FixedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

	@Override
	public String getParserName() {
		return "fixed_parser";
	}

	@Override
	public Class<? extends Parser> getParserClass() {		
		// The class object is returned, not an instance, so creating parser objects is left to the
		// caller.
		return FixedParser.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose getters all return fixed strings.
		return new ModuleDescriptor() {
			
			@Override
			public String getVersion() {
				return "3.5.0.0";
			}
			
			@Override
			public String getVendor() {
				return "Acme";
			}
			
			@Override
			public String getModuleName() {
				return "fixedparser";
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright Acme 2012";
			}
			
			@Override
			public String getBuild() {
				return "319";
			}
		};
	}

}
