/*
 * Registers a delimited-text parser by supplying its registry name, the content types it accepts,
 * the parser class and a module descriptor. Every getter returns fixed values, and no state is
 * kept between calls.
 */
package com.qualara.ae.delimitedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DelimitedParserModule extends AbstractDataParserRegistrationModule
		implements ReleasableModule {

	public String getParserName() {
		return "delimited_parser";
	}

	public Collection<String> getSupportedMimeTypes() {
		// A fresh list is built on each call, so no caller shares it, and it holds both the bare
		// "csv" form and the "text/csv" type.
		List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add("csv");
		mimeTypes.add("text/csv");
		return mimeTypes;
	}

	public Class<? extends Parser> getParserClass() {
		// This returns the class itself, not an instance.
		return DelimitedParser.class;
	}

	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is made on each call, with constant identity strings.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "delimitedparser";
			}

			public String getVendor() {
					return "ExampleCo";
			}

			public String getVersion() {
				return "3.0.0.1";
			}

			public String getBuild() {
				return "302";
			}

			public String getCopyright() {
				return "(c) Copyright ExampleCo 2012";
			}

		};
	}

}
