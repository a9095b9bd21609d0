/*
 * Registers a data writer with the module framework by supplying the name it is found under, the
 * MIME types it accepts, the writer class to use and constant module metadata. The getters hold no
 * state, so they can be called in any order.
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

/**
 * Module class for the ASBFWriter module
 * 
 */
public class AsbfWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule  {

	@Override
	public String getDataWriterName() {
		return "asbf"; //$NON-NLS-1$
	}

	@Override
	public Collection<String> getSupportedMimeTypes() {
		// A new list is built on each call, so a caller can change the returned collection without
		// affecting later calls.
		List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
		return mimeTypes;
	}

	@Override
	public Class<? extends Writer> getDataWriterClass() {
		// Only the class is returned, so creating writer instances is left to the caller.
		return AsbfWriter.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is created on each call, but every value it returns is a
		// fixed literal.
		return new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				return "asbfwriter"; //$NON-NLS-1$
			}
			
			@Override
			public String getVendor() {
				return "ExampleCorp"; //$NON-NLS-1$
			}
			
			@Override
			public String getVersion() {
				return "3.5.0.0"; //$NON-NLS-1$
			}
			
			@Override
			public String getBuild() {
				return "3"; //$NON-NLS-1$
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright ExampleCorp 2012"; //$NON-NLS-1$
			}
		};
	}

}
