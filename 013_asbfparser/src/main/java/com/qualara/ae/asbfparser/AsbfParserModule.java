/*
 * Declares a parser module registered under the name "asbf" for three binary data MIME types. It
 * reports the parser class to use and a descriptor whose fields are all constant strings.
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

public class AsbfParserModule extends AbstractDataParserRegistrationModule
		implements ReleasableModule {

	@Override
	public String getParserName() {
		return "asbf"; //$NON-NLS-1$
	}

	@Override
	public Collection<String> getSupportedMimeTypes() {
		// A fresh list is built on every call, so a caller that changes the returned collection
		// does not affect the next caller.
		List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
		return mimeTypes;
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		// Only the class is returned, so creating parser instances is left to whoever calls this.
		return AsbfParser.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is created on each call.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "asbfparser"; //$NON-NLS-1$
			}

			@Override
			public String getVendor() {
				return "IBM"; //$NON-NLS-1$
			}

			@Override
			public String getVersion() {
				return "2.0.0.1"; //$NON-NLS-1$
			}

			@Override
			public String getBuild() {
				return "46"; //$NON-NLS-1$
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012"; //$NON-NLS-1$
			}

		};
	}
}
