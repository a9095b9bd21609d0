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
		// A new list is built on each call, so a caller that changes it affects no other caller.
		List<String> mimeTypes = new ArrayList<String>();
		
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
        
		return mimeTypes;
    }

	@Override
	public Class<? extends Writer> getDataWriterClass() {
		return AsbfWriter.class;
	}

	public ModuleDescriptor getModuleDescriptor() {
		
		// Each call returns a new descriptor object, but every one reports the same constant
		// values.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "asbfwriter";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "3.0.0.1";
			}

			@Override
			public String getBuild() {
				return "302";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
		};
	}
}
