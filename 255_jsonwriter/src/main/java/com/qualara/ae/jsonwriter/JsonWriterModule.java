/*
 * Registers a data writer named "json" that is backed by JsonWriter, and supplies fixed module
 * metadata through an anonymous descriptor.
 */
package com.qualara.ae.jsonwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Module definition for element that writes json datasources
 */
public class JsonWriterModule
		extends AbstractDataWriterRegistrationModule
		implements ReleasableModule {

	public String getDataWriterName() {
		return "json";
	}

	public Collection<String> getSupportedMimeTypes() {
		// A new empty list is created on each call, so callers receive no MIME types and may add
		// to the result without affecting later calls.
		List<String> mimeTypes = new ArrayList<String>();
		return mimeTypes;
	}

	public Class<? extends Writer> getDataWriterClass() {
		return JsonWriter.class;
	}

	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new descriptor whose getters return constant strings.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "jsonwriter";
			}

			public String getVendor() {
				return "Acme Systems";
			}

			public String getVersion() {
				return "3.5.0.0";
			}

			public String getBuild() {
				return "406";
			}

			public String getCopyright() {
				return "(c) Copyright Acme Systems 2012";
			}
		};
	}
}
