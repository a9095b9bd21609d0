/*
 * Registers the parser named "asbf" with the data-parser registration framework by reporting the
 * three binary MIME types it accepts, the parser class to use for them, and fixed module metadata.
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
	
	@Override
	public Collection<String> getSupportedMimeTypes() {
		// A fresh list is built on every call, so a caller that changes the returned collection
		// does not affect later results.
		List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
		return mimeTypes;
	}
	
	@Override
	public Class<? extends Parser> getParserClass() {
		// Returns the class, not an instance, so creating parser objects is left to the caller.
		return AsbfParser.class;
	}

	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor returning constant strings is created on each call.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "asbfparser";
			}
			
			public String getVendor() {
				return "Example Vendor";
			}
			
			public String getVersion() {
				return "3.6.0.0";
			}
			
			public String getBuild() {
				return "29";
			}

			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
		};
	}
}
