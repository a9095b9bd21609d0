/*
 * Registers a data writer named "asbf" with the module system, pairing the writer class with three
 * binary data MIME types and describing the module through a fixed descriptor.
 */
package com.qualara.ae.asbfwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.mimetype.MimeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AsbfWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule {

	@Override
	public String getDataWriterName() {
		return "asbf";
	}

	@Override
	public Collection<String> getSupportedMimeTypes() {
		// A new list is built on each call, so a caller may change the returned collection without
		// affecting later calls.
		List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
		return mimeTypes;
	}

	@Override
	public Class<? extends Writer> getDataWriterClass() {
		// The class itself is returned, not an instance, so no writer is created here.
		return AsbfWriter.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call creates a fresh anonymous descriptor whose values are all fixed literals.
		return new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				return "asbfwriter";
			}
			
			@Override
			public String getVersion() {
				return "3.6.0.0";
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
			
			@Override
			public String getBuild() {
				return "39";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}
		};
	}

}
