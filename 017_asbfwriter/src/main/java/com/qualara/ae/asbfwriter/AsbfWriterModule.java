/*
 * Declares a data writer module named "asbf": it pairs the AsbfWriter class with three binary SPSS
 * MIME types and supplies a fixed module descriptor, all through getters with no shared state.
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

public class AsbfWriterModule extends AbstractDataWriterRegistrationModule	implements ReleasableModule 
{
	public AsbfWriterModule() {
		super();
	}
	
	public String getDataWriterName() 
	{
		return "asbf";
	}

	@Override
	public Collection<String> getSupportedMimeTypes() 
	{
		// A new list is built on each call, so callers get a fresh collection whose order follows
		// the adds below.
		List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
		return mimeTypes;
	}

	public Class<? extends Writer> getDataWriterClass() 
	{
		// The class itself is returned, not an instance, so creating the writer is left to the
		// caller.
		return AsbfWriter.class;
	}

	public ModuleDescriptor getModuleDescriptor() {
		// Each call creates a new anonymous descriptor whose values are all fixed literals.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "asbfwriter";
			}

			public String getVendor() {
				return "Sample Vendor";
			}

			public String getVersion() {
				return "2.0.0.1";
			}

			public String getBuild() {
				 return "46";
			}

			public String getCopyright() {
				return "(c) Copyright Sample Vendor 2012";
			}
		};
	}
}
