/*
 * Overrides the parser-registration base class to describe the delimited parser: the name it
 * registers under, the MIME types it claims, the parser class, and fixed module metadata.
 */
package com.qualara.ae.delimitedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Registration module for the delimited parser
 */
public class DelimitedParserModule extends
		AbstractDataParserRegistrationModule implements ReleasableModule {

	@Override
	public String getParserName() {
		return "delimited_parser";
	}

	@Override
	public Collection<String> getSupportedMimeTypes() {
		// Each call builds a new mutable list, so one caller's changes never affect what another
		// call returns.
		final List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add("csv");    // We register the old-fashioned csv MIME TYPE for use
		mimeTypes.add("text/csv");
		return mimeTypes;
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		// Only the class is handed over; no parser instance is created here.
		return DelimitedParser.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new anonymous descriptor whose getters all return fixed string
		// constants.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "delimitedparser";
			}

			@Override
			public String getVendor() {
				return "Example Corp";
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
				return "(c) Copyright Example Corp. 2012";
			}

		};
	}

}
