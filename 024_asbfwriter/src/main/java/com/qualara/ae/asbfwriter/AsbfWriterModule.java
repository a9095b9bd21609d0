/*
 * Registers a data writer named "asbf" by supplying its name, three supported binary MIME types
 * and the AsbfWriter class. It also supplies fixed module metadata through an anonymous
 * descriptor.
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

public class AsbfWriterModule extends AbstractDataWriterRegistrationModule
                                            implements ReleasableModule {

    public String getDataWriterName() {
        return "asbf";
    }

    public Collection<String> getSupportedMimeTypes() {
        // A new list is built on every call, so a caller that changes the returned collection does
        // not affect later calls.
        List<String> mimeTypes = new ArrayList<String>();

        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
        return mimeTypes;
    }

    public Class<? extends Writer> getDataWriterClass() {

        // Returns the class, not an instance, so creating writers is left to the caller.
        return AsbfWriter.class;
    }

	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call creates a new descriptor, but all of its values are constants.
		return new ModuleDescriptor()
		{
			public String getModuleName() {
				return "asbfwriter";
			}

			public String getVendor() {
				return "IBM";
			}

			public String getVersion() {
				return "3.5.0.0";
			}

			public String getBuild() {
				return "129";
			}

			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}

		};
	}
}
