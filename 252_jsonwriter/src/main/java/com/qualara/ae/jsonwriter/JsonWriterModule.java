/*
 * Supplies the settings for a data writer named "json": its writer class, an empty list of
 * supported MIME types, and a fixed module descriptor.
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

    public String getDataWriterName() {
        return "json";
    }

    public Collection<String> getSupportedMimeTypes() {
        // A new empty list is built on each call and nothing is added to it, so callers always get
        // an empty collection that they may change without affecting later calls.
        List<String> mimeTypes = new ArrayList<String>();
        return mimeTypes;
    }

    public Class<? extends Writer> getDataWriterClass() {
        // Returns the class itself, not an instance.
        return JsonWriter.class;
    }

    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is created on every call, but each of its getters returns a
        // fixed string literal.
        return new ModuleDescriptor() {

            public String getModuleName() {
                return "jsonwriter";
            }

            @Override
            public String getVendor() {
                return "IBM";
            }

            @Override
            public String getVersion() {
                return "3.5.0.0";
            }

            @Override
            public String getBuild() {
                return "319";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2012";
            }
        };
    }
}
