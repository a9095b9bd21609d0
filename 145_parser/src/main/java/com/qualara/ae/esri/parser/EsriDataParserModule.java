/*
 * Supplies the abstract registration base with a fixed module descriptor, the parser class to
 * register and its registration name; booting adds nothing beyond the superclass.
 */
package com.qualara.ae.esri.parser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class EsriDataParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

	public EsriDataParserModule() {
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose values are all constant literals.
		return new ModuleDescriptor() {

			public String getModuleName() {
					return "esridataparser"; //$NON-NLS-1$
			}

			public String getVendor() {
				return "Example Vendor" ; //$NON-NLS-1$
			}
			
			public String getVersion()
			{
				return "3.6.0.0"; //$NON-NLS-1$
			}
						
			public String getBuild() {
				return "358"; //$NON-NLS-1$
			}
			
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2013"; //$NON-NLS-1$
			}
			
		};
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		return EsriDataParser.class;
	}

	@Override
	public String getParserName() {
		// This registration name differs from the descriptor's module name, so the two are
		// separate identifiers.
		return "esridata_parser";
	}
	
	@Override
	public void boot() {
		// Keep this call so the base class's boot steps still run.
		super.boot();
		
	}

}
