package com.qualara.ae.jsonwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A module representation of the {@code JsonWriter} component. The basic job of
 * this module is to register it in the registry as a writer.
 */
public class JsonWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule {
    @Override
    public String getDataWriterName() {
        // Name under which this writer is registered. It differs from the module name given by the
        // descriptor below.
        return "json";
    }

    @Override
    public Collection<String> getSupportedMimeTypes() {
        // Define the mime types supported.
        List<String> mimeTypes = new ArrayList<String>();
        // Nothing is added, so callers always get an empty list.
        return mimeTypes;
    }

    @Override
    public Class<? extends Writer> getDataWriterClass() {
        // Define the class implementing the data writing facilities.
        return JsonWriter.class;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is created on every call. Its values are constant strings, so
        // callers get equal data but never the same instance.
        ModuleDescriptor descriptor = new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return "jsonwriter";
            }

            @Override
            public String getVendor() {
                return "Example Vendor";
            }

            @Override
            public String getVersion() {
                return "3.6.0.0";
            }

            @Override
            public String getBuild() {
                return "29";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }

        };
        return descriptor;
    }
}
