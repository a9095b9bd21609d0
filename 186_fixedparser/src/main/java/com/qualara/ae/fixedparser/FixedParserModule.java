/*
 * Supplies the inherited parser-registration base with a parser name, the FixedParser class to use
 * under that name, and a descriptor of constant module metadata.
 */
package com.qualara.ae.fixedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * The fixed format parser module.
 */
public class FixedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {
	
	public String getParserName() {
		return "fixed_parser";
	}
	
	/**
	 * Returns the class itself rather than an instance.
	 */
	public Class<? extends Parser> getParserClass() {
		return FixedParser.class;
	}
	
	/**
	 * Each call builds a new anonymous descriptor whose getters return constants.
	 */
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			public String getModuleName() { return "fixedparser"; }
			public String getVendor() { return "Example Vendor"; }
			public String getVersion() { return "2.1.0.1"; }
			public String getBuild() { return "151"; }
			public String getCopyright() { return "(c) Copyright Example Vendor 2012"; }
		};
	}
}
