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
 * This class is a registration module for the available parsers
 * from ASBF.
 * 
 * This registration module is for the ASBF Parser
 * 
 */
public class AsbfParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

	@Override
	public String getParserName() {
		return "asbf";
	}
	
	/**
	 * A new list is built on each call, so a caller can change the returned collection without
	 * affecting later calls; the order is data, HDS, then VDS.
	 */
	public Collection<String> getSupportedMimeTypes() {

		List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());

		return mimeTypes;
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		// Returns the class object itself rather than an instance.
		return AsbfParser.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is created on every call, and each of its values is a
		// constant string.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "asbfparser";
			}

			@Override
			public String getVendor() {
				return "Example Vendor"; //$NON-NLS-1$
			}

			@Override
			public String getVersion() {
				return "3.2.3.0"; //$NON-NLS-1$
			}

			@Override
			public String getBuild() {
				return "4"; //$NON-NLS-1$
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012"; //$NON-NLS-1$
			}

		};
	}

}
