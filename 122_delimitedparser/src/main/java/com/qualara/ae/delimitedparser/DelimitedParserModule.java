/*
 * Registers the delimited parser with the parser framework by supplying its name, the MIME types
 * it accepts, the class that implements it, and a descriptor that identifies the module.
 */
package com.qualara.ae.delimitedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DelimitedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

	@Override
	public String getParserName() {
		return "delimited_parser";
	}

	@Override
	public Collection<String> getSupportedMimeTypes() {
		// Each call builds a new list holding both the bare "csv" key and the standard "text/csv"
		// type.
		List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add("csv");
		mimeTypes.add("text/csv");
		return mimeTypes;
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		return DelimitedParser.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {

		// Each call returns a new anonymous descriptor whose methods all return fixed strings.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "delimitedparser";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "2.1.0.1";
			}

			@Override
			public String getBuild() {
				return "151";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
		};
	}
}
