/*
 * Declares a releasable module that describes itself with a fixed descriptor and supplies a parser
 * name and the EsriDataParser class, leaving all other behaviour to the inherited base module.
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
		// A new anonymous descriptor is built on each call, and each of its values is a constant
		// string.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "esridataparser";
			}

			@Override
			public String getVendor() {
				return "Acme Analytics";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "39";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Analytics 2013";
			}
		};
	}

	@Override
	public String getParserName() {
		// This parser name is separate from the module name returned by the descriptor.
		return "esridata_parser";
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		return EsriDataParser.class;
	}

	@Override
	public void boot() {
		// Only delegates to the inherited boot and adds no steps of its own.
		super.boot();
	}
}
