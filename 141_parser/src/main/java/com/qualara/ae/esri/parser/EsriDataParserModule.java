/*
 * Supplies a module descriptor of fixed identity strings, a parser name and the EsriDataParser
 * class to the inherited parser registration logic; boot adds nothing beyond the superclass step.
 */
package com.qualara.ae.esri.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class EsriDataParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on each call, and each of its getters returns a
		// constant.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "esridataparser";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "129";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2013";
			}

		};
	}

	@Override
	public String getParserName() {
		// This differs from the descriptor's module name "esridataparser".
		return "esridata_parser";
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		return EsriDataParser.class;
	}

	@Override
	public void boot() {
		// Only the superclass boot runs here.
		super.boot();

	}
}
