/*
 * Registers a data writer named "asbf" with the module framework by supplying its name, the three
 * binary MIME types it handles, the writer class to use and a fixed module descriptor.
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

public class AsbfWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule
{
    @Override
    public String getDataWriterName()
    {
        return "asbf";
    }

    @Override
    public Collection<String> getSupportedMimeTypes()
    {
        // A new list is built on every call, so one caller changing its copy cannot alter what
        // later callers receive.
        List<String> mimeTypes = new ArrayList<String>();
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());

        return mimeTypes;
   	}

	@Override
	public Class<? extends Writer> getDataWriterClass() 
	{
		// Returns the writer's class, not an instance.
		return AsbfWriter.class;
	}
	
    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // Each call creates a new anonymous descriptor holding constant strings; its module name
        // "asbfwriter" is distinct from the writer name "asbf" above.
        return new ModuleDescriptor()
        {
            public String getModuleName()
            {
                return "asbfwriter";
            }

            public String getVendor()
            {
                return "IBM";
            }

            public String getVersion()
            {
                return "3.6.0.0";
            }
            
            public String getBuild()
            {
                return "358";
            }
            
            public String getCopyright()
            {
                return "(c) Copyright IBM Corp. 2012";
            }
        };
    }
}
