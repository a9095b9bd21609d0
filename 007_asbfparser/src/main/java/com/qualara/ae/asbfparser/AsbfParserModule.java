/*
 * Declares a data parser module that gives its parser name, the three binary MIME types it accepts
 * and the Parser class to use, and reports fixed module metadata through an anonymous descriptor.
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

/**
 * The ASBF parser module
 */
public class AsbfParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

	public AsbfParserModule() {
	}

	@Override
	public String getParserName() {
		// This parser name differs from the module name "asbfparser" that the descriptor reports.
		return "asbf";
	}

	@Override
	public Collection<String> getSupportedMimeTypes() {
		// Each call builds a new mutable list, so a caller that changes it does not affect later
		// calls.
		final List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
		return mimeTypes;
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		return AsbfParser.class;
	}

	/**
	 * Each call returns a new descriptor object, and all of its values are constant literals.
	 */
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "asbfparser";
			}

			public String getVendor() {
				return "Acme Analytics";
			}

			public String getVersion() {
				return "3.0.0.1";
			}

			public String getBuild() {
				return "302";
			}

			public String getCopyright() {
				return "(c) Copyright Acme Analytics 2012";
			}
		};
	}
}
