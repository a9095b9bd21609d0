/*
 * Registers the CSV writer with the data-writer framework by supplying its name, its implementing
 * class, the MIME type keys it accepts and a fixed module descriptor.
 */
package com.qualara.ae.csvwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Module registration class for the CsvWriter
 */
public class CsvWriterModule extends AbstractDataWriterRegistrationModule implements
		ReleasableModule
{
	@Override
	public String getDataWriterName()
	{
		return CsvWriter.NAME;
	}

	@Override
	public Collection<String> getSupportedMimeTypes()
	{
		// Each call builds a new list holding both the bare "csv" key and the standard "text/csv"
		// type, so callers can change the result without affecting later calls.
		final List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add("csv");
		mimeTypes.add("text/csv");
		return mimeTypes;
	}

	@Override
	public Class<? extends Writer> getDataWriterClass()
	{
		// Matches getDataWriterName, which reads the NAME constant from this same class.
		return CsvWriter.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call creates a new anonymous descriptor whose getters return only fixed literals.
		return new ModuleDescriptor()
		{

			@Override
			public String getModuleName()
			{
				return "csvwriter";
			}

			@Override
			public String getVendor()
			{
				return "ExampleVendor";
			}

			@Override
			public String getVersion()
			{
				return "3.5.0.0";
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright ExampleVendor Corp. 2012";
			}

			@Override
			public String getBuild()
			{
				return "129";
			}
		};
	}
}
