/*
 * Supplies the inherited registration base with what it needs to make AsbfParser available: a
 * parser name, the binary data MIME types it accepts, the parser class, and a descriptor
 * identifying this module.
 */
package com.qualara.ae.asbfparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.mimetype.MimeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AsbfParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

	@Override
	public String getParserName() {
		return "asbf";
	}

	@Override
	public Collection<String> getSupportedMimeTypes() {
		// A new list is built on every call, so a caller that changes the returned collection does
		// not affect later calls.
		List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
		return mimeTypes;
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		// Only the class is returned, and creating instances is left to the caller.
		return AsbfParser.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is created on each call, but every getter returns a fixed
		// constant, so repeated calls report the same values.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "asbfparser";
			}

			@Override
			public String getVendor() {
				return "ExampleVendor";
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
				return "(c) Copyright ExampleVendor 2012";
			}

		};
	}

}
