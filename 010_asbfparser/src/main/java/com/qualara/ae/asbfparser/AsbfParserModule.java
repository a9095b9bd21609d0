/*
 * Registers the parser class under the name "asbf" with the data-parser registration base class,
 * maps it to three binary data MIME types, and describes the module through an anonymous
 * descriptor made of fixed strings.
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

	public String getParserName() {
		return "asbf";
	}

	public Collection<String> getSupportedMimeTypes() {
		// A new list is built on each call, so every caller gets its own collection, and all three
		// types resolve to the same parser class.
		List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
		return mimeTypes;
	}

	public Class<? extends Parser> getParserClass() {
		return AsbfParser.class;
	}

	public ModuleDescriptor getModuleDescriptor() {
		// Each call creates a new anonymous descriptor whose getters return only constant strings.
		return new ModuleDescriptor() {

			public String getBuild() {
				return "39";
			}

			public String getCopyright() {
				return "(c) Copyright Example Corp. 2012";
			}

			public String getModuleName() {
				return "asbfparser";
			}

			public String getVendor() {
				return "Example Corp"; //$NON-NLS-1$
			}

			public String getVersion() {
				return "3.6.0.0"; //$NON-NLS-1$
			}
		};
	}
}
