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

    @Override
    public String getDataWriterName() {
        return "asbf";
    }

    @Override
    public Collection<String> getSupportedMimeTypes() {
        // A new list is built on every call, so a caller that changes the returned collection does
        // not affect later calls.
        List<String> mimeTypes = new ArrayList<String>();
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
        return mimeTypes;
    }

    @Override
    public Class<? extends Writer> getDataWriterClass() {
        // The class itself is returned rather than an instance, so creating writers is left to the
        // caller.
        return AsbfWriter.class;
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Each call returns a new anonymous descriptor whose values are all constant strings.
        return new ModuleDescriptor() {

            public String getModuleName() {
                return "asbfwriter";
            }

            public String getVendor() {
                return "Example Vendor";
            }

            public String getVersion() {
                return "3.1.0.0";
            }

            public String getBuild() {
                return "130";
            }

            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }
        };
    }
}
