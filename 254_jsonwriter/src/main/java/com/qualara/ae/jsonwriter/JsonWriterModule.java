/*
 * Provides the registration base class with the writer name "json", a list of supported MIME types
 * and the JsonWriter class, and describes the module through a descriptor built fresh on each
 * request.
 */
package com.qualara.ae.jsonwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JsonWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule {

    @Override
    public String getDataWriterName() {
        return "json";
    }

    @Override
    public Collection<String> getSupportedMimeTypes() {
        // A new list is built on each call and returned empty, so no MIME type is declared for
        // this writer.
        List<String> mimeTypes = new ArrayList<String>();
        return mimeTypes;
    }

    @Override
    public Class<? extends Writer> getDataWriterClass() {
        // Only the class is returned; creating instances is up to the caller.
        return JsonWriter.class;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call creates a separate anonymous descriptor holding fixed values.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "jsonwriter";
            }
            public String getVendor() {
                return "IBM"; //$NON-NLS-1$
            }
            public String getVersion() {
                return "3.5.0.0";
            }
            public String getBuild() {
                return "3";
            }
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2012"; //$NON-NLS-1$
            }
        };
    }
    
}
