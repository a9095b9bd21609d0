/*
 * Registers JsonWriter as a data writer named "json" and reports this module's identity through a
 * descriptor with fixed string values; nothing here keeps state, so each getter can be called any
 * number of times in any order.
 */
package com.qualara.ae.jsonwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JsonWriterModule extends AbstractDataWriterRegistrationModule
        implements ReleasableModule {

    @Override
    public String getDataWriterName() {
        return "json";
    }

    @Override
    public Collection<String> getSupportedMimeTypes() {
        // A new empty list is built on every call, so no MIME types are advertised and callers may
        // modify the result without affecting later calls.
        List<String> mimeTypes = new ArrayList<String>();
        return mimeTypes;
    }

    @Override
    public Class<? extends Writer> getDataWriterClass() {
        return JsonWriter.class;
    }

    public ModuleDescriptor getModuleDescriptor() {
        // Each call returns a fresh anonymous descriptor, but every value is a constant, so any
        // two descriptors report the same identity.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "jsonwriter";
            }

            @Override
            public String getVendor() {
                return "ExampleCorp";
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
                return "(c) Copyright ExampleCorp 2012";
            }
        };
    }
}
