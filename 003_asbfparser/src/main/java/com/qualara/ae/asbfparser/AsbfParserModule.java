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
 * Registers AsbfParser under the parser name "asbf" for the three binary SPSS MIME types listed in
 * getSupportedMimeTypes.
 */
public class AsbfParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule
{

	@Override
	public String getParserName() 
	{
		return "asbf";
	}

	@Override
	public Collection<String> getSupportedMimeTypes() 
	{
		// A new list is built on every call, so a caller that modifies the returned collection
		// does not change what later calls return.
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

    /**
     * Returns a descriptor describing this module.
     * @return Module descriptor.
     */
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call returns a new anonymous descriptor whose values are all fixed strings.
		return new ModuleDescriptor()
		{
			/**
			 * Returns the name of the module.
			 * @return The name of the module.
			 */
			public String getModuleName()
			{
				return "asbfparser";
			}

			/**
			 * Returns information describing who built the module.
			 * @return Information describing who built the module.
			 */
			public String getVendor()
			{
				return "Example Vendor";
			}
			/**
			 * Returns the version of the module.
			 * @return The version of the module.
			 */
			public String getVersion()
			{
				return "3.1.0.0";
			}

			/**
			 * Returns information describing the build and/or location of the module.
			 * @return Information describing the build and/or location of the module.
			 */
			public String getBuild()
			{
				return "130";
			}

			/**
			 * Returns copyright information describing the module.
			 * @return String containing the copyright statement.
			 */
			public String getCopyright()
			{
				return "(c) Copyright Example Vendor 2012";
			}
		};	
	}

}
