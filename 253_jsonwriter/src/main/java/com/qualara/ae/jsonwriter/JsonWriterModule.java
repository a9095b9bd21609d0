/*
 * Describes a data writer to the base class, giving the name "json", no MIME types, JsonWriter as
 * the writer class and fixed module details. Each method returns constants or new objects and
 * keeps no state, so the methods may be called in any order.
 */
package com.qualara.ae.jsonwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * JSON data writer module that registers the JSON data writer.
 */
public class JsonWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDataWriterName() {
        // The key is lowercase and fixed, so the same string comes back on every call.
        return "json";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<String> getSupportedMimeTypes() {
        // A new, empty list is built on each call, so callers never share one list and get no MIME
        // types from it.
        List<String> mimeTypes = new ArrayList<String>();
        return mimeTypes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends Writer> getDataWriterClass() {
        return JsonWriter.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call makes a new anonymous descriptor whose getters all return fixed strings.
        return new ModuleDescriptor() {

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
                return "358";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }
        };
    }
}
