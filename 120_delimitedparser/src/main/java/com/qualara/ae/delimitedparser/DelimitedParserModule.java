/*
 * Registers DelimitedParser as the data parser named delimited_parser for the csv and text/csv
 * MIME types, and describes the module through an anonymous ModuleDescriptor.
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
 * Module for configuring data parser registration components.
 */
public class DelimitedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule
{
	@Override
	public String getParserName()
	{
		return "delimited_parser";
	}

	@Override
	public Collection<String> getSupportedMimeTypes()
	{
		// A new mutable list is built on each call, so separate callers never share one list.
		List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add("csv"); //$NON-NLS-1$
		mimeTypes.add("text/csv"); //$NON-NLS-1$
		return mimeTypes;
	}

	@Override
	public Class<? extends Parser> getParserClass()
	{
		// The class itself is returned, not an instance, so creating parser objects is left to the
		// caller.
		return DelimitedParser.class;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// A fresh anonymous descriptor is built on each call, returning only fixed strings.
		return new ModuleDescriptor() {
			public String getModuleName() { return "delimitedparser"; }
			public String getVendor() { return "Example Vendor"; }
			public String getVersion() { return "3.5.0.0"; }
			public String getBuild() { return "3"; }
			public String getCopyright() { return "(c) Copyright Example Vendor 2012"; }};
	}
	

}
