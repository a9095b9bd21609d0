/*
 * Registers a data parser under the name "asbf" for three binary mime types, gives AsbfParser as
 * the parser class for the registration base class to use, and reports fixed module metadata
 * through an anonymous descriptor.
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
		implements ReleasableModule
{
	public AsbfParserModule()
	{
	}

	@Override
	public String getParserName()
	{
		return "asbf";
	}

	@Override
	public Collection<String> getSupportedMimeTypes()
	{
		// A new list is built on every call, so a caller that changes the returned collection does
		// not affect what later calls return.
		List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());

		return mimeTypes;
	}

	@Override
	public Class<? extends Parser> getParserClass()
	{
		return AsbfParser.class;
	}

	public ModuleDescriptor getModuleDescriptor()
	{
		// Every descriptor field is a constant string, and each call creates a new anonymous
		// descriptor instance.
		ModuleDescriptor result = new ModuleDescriptor()
		{
			public String getModuleName()
			{
				return "asbfparser";
			}
			public String getVersion()
			{
				return "3.5.0.0";
			}
			public String getVendor()
			{
				return "Acme Vendor";
			}
			public String getBuild()
			{
				return "319";
			}
			public String getCopyright()
			{
				return "(c) Copyright Acme Vendor 2012";
			}
		};

		return result;
	}
}
