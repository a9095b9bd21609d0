/*
 * Supplies the key "fixed_parser" and the FixedParser class to the inherited parser-registration
 * base, along with a descriptor identifying this module.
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
		// Only the class is returned, not an instance.
		return FixedParser.class;
	}
	
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on each call; its module name "fixedparser" differs
		// from the parser key "fixed_parser".
		return new ModuleDescriptor () {
			public String getModuleName () { return "fixedparser"; }
			
			public String getVendor () { return "IBM"; }

			public String getVersion () { return "2.0.0.1"; }

			public String getBuild () { return "46"; }

			public String getCopyright() { return "(c) Copyright IBM Corp. 2012"; }
		};
	}

}
