/*
 * Registers the CSV data writer with the module system by reporting its name, the MIME type
 * strings it handles and the writer class to use, plus a descriptor of fixed module metadata.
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
		// Builds a new list on each call, listing both the bare "csv" key and the standard
		// "text/csv" type.
		List<String> mimeTypes = new ArrayList<String>();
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
		// Returns a new anonymous descriptor on each call, with every field a fixed literal.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "csvwriter"; //$NON-NLS-1$
			}

			@Override
			public String getVendor() {
				return "Acme Software"; //$NON-NLS-1$
			}

			@Override
			public String getVersion() {
				return "3.5.0.0"; //$NON-NLS-1$
			}

			@Override
			public String getBuild() {
				return "406"; //$NON-NLS-1$
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Software 2012"; //$NON-NLS-1$
			}
		};
	}
}
