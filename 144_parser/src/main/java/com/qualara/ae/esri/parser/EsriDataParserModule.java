/*
 * Supplies a parser name and implementation class to its base class, and describes itself through
 * a module descriptor whose values are all fixed literals.
 */
package com.qualara.ae.esri.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
* Esri Data Element parser loader
 */
public class EsriDataParserModule extends AbstractDataParserRegistrationModule implements
		ReleasableModule
{

	/** {@inheritDoc} */
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, so callers never share one instance.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "esridataparser";
			}

			@Override
			public String getVendor() {
				return "Acme Vendor";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "101";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Vendor 2013";
			}
		};
	}

	/** {@inheritDoc} */
	@Override
	public String getParserName() {
		// This name is returned alongside the class from getParserClass.
		return "esridata_parser";
	}

	/** {@inheritDoc} */
	@Override
	public Class<? extends Parser> getParserClass() {
		return EsriDataParser.class;
	}

	@Override
	public void boot() {
		// Boot adds nothing of its own; startup behaviour comes entirely from the base class.
		super.boot();
	}

}
