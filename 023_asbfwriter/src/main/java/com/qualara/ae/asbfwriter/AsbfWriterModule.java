/*
 * Declares a module that makes a data writer known to a writer registration framework by answering
 * a fixed set of questions: the writer's name, the MIME types it handles, the class that
 * implements it, and descriptive module metadata. Every getter returns constants or a newly built
 * object, so the module keeps no state between calls.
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
 * A module that registers the ASBF writer with the
 * Writer factory.
 */
public class AsbfWriterModule extends AbstractDataWriterRegistrationModule
        implements ReleasableModule
{

    public AsbfWriterModule()
    {
        super();
    }

    public String getDataWriterName()
    {
        return "asbf";
    }

    public Collection<String> getSupportedMimeTypes()
    {
        // A new list is built on each call, so a caller that changes the result does not affect
        // later calls.
        List<String> list = new ArrayList<String>();
        list.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
        // TODO should this support MimeType.APPLICATION_VND_SPSS_COMPRESSED_DATA_VER2_BIN ?
        list.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
        // The result holds three MIME types, in the order they are added.
        list.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
        return list;
    }

    public Class<? extends Writer> getDataWriterClass()
    {
        // Returns the class, not an instance, leaving creation of the writer to the caller.
        return AsbfWriter.class;
    }

    public ModuleDescriptor getModuleDescriptor()
    {
        // A new anonymous descriptor is created on each call, and its fields are all fixed
        // literals.
        return new ModuleDescriptor() {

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
                return "3.6.0.0"; //$NON-NLS-1$
            }

            public String getBuild()
            {
                return "29"; //$NON-NLS-1$
            }

            public String getCopyright()
            {
                return "(c) Copyright IBM Corp. 2012";
            }

        };
    }

}
