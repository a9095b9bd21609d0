/*
 * Declares the CSV writer to the module framework by supplying its name, the type keys it accepts
 * and its implementation class, plus a fixed module descriptor.
 */
package com.qualara.ae.csvwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CsvWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule {

	@Override
	public String getDataWriterName() {
		return CsvWriter.NAME;
	}

	@Override
	public Collection<String> getSupportedMimeTypes() {
		// Each call builds a new list, so a caller that changes the returned collection does not
		// affect other callers.
		List<String> mimeTypes = new ArrayList<String>();
		// Both the bare "csv" key and the standard "text/csv" media type are listed.
		mimeTypes.add("csv");
		mimeTypes.add("text/csv");
		return mimeTypes;
	}

	@Override
	public Class<? extends Writer> getDataWriterClass() {
		return CsvWriter.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new anonymous descriptor whose getters all return constant strings.
		return new ModuleDescriptor() {

			@Override
			public String getBuild() {
				return "151";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}

			@Override
			public String getModuleName() {
				return "csvwriter";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "2.1.0.1";
			}

		};
	}

}
