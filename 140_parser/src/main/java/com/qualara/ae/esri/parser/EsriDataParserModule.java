/*
 * Supplies a parser module that exposes EsriDataParser under the parser name "esridata_parser",
 * along with a fixed module descriptor; booting adds nothing to the inherited behaviour.
 */
package com.qualara.ae.esri.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class EsriDataParserModule extends AbstractDataParserRegistrationModule
		implements ReleasableModule {

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose getters all return constant strings.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "esridataparser";
			}

			@Override
			public String getVendor() {
				return "ExampleVendor";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "319";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright ExampleVendor 2013";
			}

		};

	}
	@Override
	public String getParserName() {
		return "esridata_parser";
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		return EsriDataParser.class;
	}

	@Override
	public void boot() {
		super.boot();
	}

}
