package com.qualara.ae.jsonwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This module provides registration for the data writer that is able to write data
 * into the JSON (JavaScript Object Notation) format.
 */
public class JsonWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule {

	@Override
	public String getDataWriterName() {
		return "json";
	}

	@Override
	public Collection<String> getSupportedMimeTypes() {
		// A fresh empty list is built on every call, so a caller that adds to it never changes
		// what later calls return.
		List<String> mimeTypes = new ArrayList<String> ();
		//no mime types relate to the json output
		return mimeTypes;
	}

	@Override
	public Class<? extends Writer> getDataWriterClass() {
		return JsonWriter.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call creates a new anonymous descriptor, so two calls never return the same
		// instance.
		return new ModuleDescriptor() {

			@Override
			public String getVersion() {
				return "3.1.0.0";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}

			@Override
			public String getModuleName() {
				return "jsonwriter";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}

			@Override
			public String getBuild() {
				return "130";
			}
		};
	}
}
