/*
 * Registers a data writer under the name "asbf" by reporting three binary data MIME types it
 * handles, the Writer class that serves them and fixed module metadata, all as values computed per
 * call with no shared state.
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
 * The registration module for the ASBF writer.
 */
public class AsbfWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule {

      /**
       * The name is a constant literal, so it stays the same key on every call.
       */
      public String getDataWriterName() {
        return "asbf";
    }

    @Override
    public Collection<String> getSupportedMimeTypes() {
        // A new list is built on each call, so a caller that changes the returned collection does
        // not alter what later calls return.
        List<String> mimeTypes = new ArrayList< String>();
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
        return mimeTypes;
    }

    @Override
    public Class<? extends Writer> getDataWriterClass() {
        // Supplies the class rather than an instance, leaving creation of writers to the caller.
        return AsbfWriter.class;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // An anonymous descriptor is created on each call; every field it reports is a hard-coded
        // literal.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "asbfwriter";
            }
            public String getVendor() {
                return "Acme";
            }
            public String getVersion() {
                return "3.5.0.0";
            }
            public String getBuild() {
                return "101";
            }
            public String getCopyright() {
                return "(c) Copyright Acme Corp. 2012";
            }
        };
    }

}
