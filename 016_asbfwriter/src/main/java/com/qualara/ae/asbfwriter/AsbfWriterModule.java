/*
 * Describes a data writer for module registration: the name "asbf", the three binary MIME types it
 * accepts, and AsbfWriter as its implementing class. Registration itself comes from the inherited
 * base class, and a module descriptor supplies the module's name and release details.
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

@SuppressWarnings("unchecked")
public class AsbfWriterModule 
        extends AbstractDataWriterRegistrationModule 
        implements ReleasableModule 
{

	public AsbfWriterModule()
	{
		super();
	}
	
	public String getDataWriterName() {
		return "asbf";
	}

	/**
	 * A new list is built on each call, so callers each receive their own list of the three MIME
	 * type strings.
	 */
	public Collection<String> getSupportedMimeTypes() {
		List<String> mimeTypes = new ArrayList<String>();
		
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
		
		return mimeTypes;
	}

	@SuppressWarnings("rawtypes")
	public Class<? extends Writer> getDataWriterClass() {
		return AsbfWriter.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a fresh anonymous descriptor whose values are all fixed strings.
		return new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				return "asbfwriter";
			}
			
			@Override
			public String getVendor() {
				return "Acme";
			}
			
			@Override
			public String getVersion() {
				return "2.1.0.1";
			}
			
			@Override
			public String getBuild() {
				return "151";
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright Acme 2012";
			}
		};
	}
}
