/*
 * Registers an Excel parser with the data-parser registration base class under the name "excel",
 * and describes this module with fixed metadata. The base class receives the parser as a class
 * object from the excelparser2 package.
 */
package com.qualara.ae.excelparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class ExcelParserModule extends AbstractDataParserRegistrationModule
		implements ReleasableModule {

	@Override
	public String getParserName() {
		return "excel";
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		// Returns a class rather than an instance, so creating the parser is left to the caller.
		return com.qualara.ae.excelparser2.ExcelParser.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose getters all return constant strings.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "excelparser";
			}

			@Override
			public String getVendor() {
				return "Sample Vendor";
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
				return "(c) Copyright Sample Vendor 2012";
			}
		};
	}
}
