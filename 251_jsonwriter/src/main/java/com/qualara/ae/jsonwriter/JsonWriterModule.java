/*
 * Registers a data writer named "json" through the writer registration base class. It points that
 * name at the JsonWriter class, returns an empty MIME type list, and supplies a module descriptor
 * made of constant strings.
 */
package com.qualara.ae.jsonwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JsonWriterModule extends AbstractDataWriterRegistrationModule
		implements ReleasableModule {

	@Override
	public String getDataWriterName() {
		return "json";
	}

	@Override
	public Collection<String> getSupportedMimeTypes() {
		List<String> mimeTypes = new ArrayList<String>();
		return mimeTypes;
	}

	@Override
	public Class<? extends Writer> getDataWriterClass() {
		// Only the class is returned; no writer instance is created here.
		return JsonWriter.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose getters all return fixed literals.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "jsonwriter";
			}

			@Override
			public String getVendor() {
				return "Acme";
			}

			@Override
			public String getVersion() {
				return "3.1.1.0";
			}

			@Override
			public String getBuild() {
				return "41";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Corp. 2012";
			}

		};
	}
}
