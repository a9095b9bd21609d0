/*
 * Declares a releasable module that names a data parser and its class, and describes itself with a
 * fixed descriptor, all through overrides of its registration base class.
 */
package com.qualara.ae.esri.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class EsriDataParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on every call, so callers get equal fixed values but
		// never the same instance.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "esridataparser";
			}

			@Override
			public String getVendor() {
				return "Acme";
			}

			@Override
			public String getVersion() {
				return "3.1.1.0";
			}

			@Override
			public String getBuild() {
				return "41";
			}

			@Override
			public String getCopyright() {
				StringBuilder builder = new StringBuilder();
				builder.append("(c) Copyright Acme Ltd. ");
				builder.append(2013);
				return builder.toString();			}
		};
	}

	@Override
	public String getParserName() {
		return "esridata_parser";
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		// Returns the class itself rather than an instance, so creating parser objects is left to
		// the caller.
		return EsriDataParser.class;
	}
	
	@Override
	public void boot() {
		// Adds no behaviour of its own beyond the inherited boot.
		super.boot();
	}

}
