/*
 * Supplies the parser name and the parser class that the registration base class asks for, plus a
 * module descriptor made only of constant strings.
 */
package com.qualara.ae.fixedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Module that assists in the registration of the {@link FixedParser} class.
 * 
 */
public class FixedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

	public String getParserName() {
		// This is the parser's registration name, which is separate from the module name
		// "fixedparser" reported by the descriptor.
		return "fixed_parser";//$NON-NLS-1$
	}

	public Class<? extends Parser> getParserClass() {
		return FixedParser.class;
	}
	
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, so callers should not rely on getting the
		// same instance back.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "fixedparser";//$NON-NLS-1$
			}
			
			public String getVendor() {
				return "Acme"; //$NON-NLS-1$
			}
			
			public String getVersion() {
				return "3.5.0.0"; //$NON-NLS-1$
			}
			
			public String getBuild() {
				return "406"; //$NON-NLS-1$
			}
			
			public String getCopyright() {
				return "(c) Copyright Acme Corp. 2012"; //$NON-NLS-1$
			}
		};
	}
}
