/*
 * Registers a parser under a fixed name and class with the base registration module, and supplies
 * a descriptor of constant module metadata.
 */
package com.qualara.ae.esri.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * Registration module for Esri Data Parser 
 */
public class EsriDataParserModule 
	extends 
		AbstractDataParserRegistrationModule implements ReleasableModule {
	
	/**
	 * Builds a new anonymous descriptor on each call, and each of its getters returns a fixed
	 * literal.
	 */
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "esridataparser";
			}
			
			public String getVendor() {
				return "Acme";
			}
			
			public String getVersion() {
				return "2.0.0.1";
			}
			
			public String getBuild() {
				return "46";
			}
			
			public String getCopyright() {
				return "(c) Copyright Acme Corp. 2013";
			}
		};
	}

	public String getParserName() {
		return "esridata_parser";
	}

	/**
	 * Returns the parser class itself, not an instance of it.
	 */
	public Class<? extends Parser> getParserClass() {
		return EsriDataParser.class;
	}
	
	/**
	 * Adds nothing to the inherited boot step and only delegates to it.
	 */
	@Override
	public void boot() {
		super.boot();
	}
}
