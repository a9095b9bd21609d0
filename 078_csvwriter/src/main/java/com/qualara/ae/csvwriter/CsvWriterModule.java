/*
 * Registers a CSV data writer as a releasable module. It reports the writer's name and class, the
 * type keys it accepts, and a module descriptor built from fixed values.
 */
package com.qualara.ae.csvwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * CSV Writer Module implementation
 */
public class CsvWriterModule extends AbstractDataWriterRegistrationModule
        implements ReleasableModule {

    @Override
    public String getDataWriterName() {
        return CsvWriter.NAME;
    }

    @Override
    public Collection<String> getSupportedMimeTypes() {
        // A new list is built on every call, so a caller that changes the result does not affect
        // later calls.
        List<String> mimeTypes = new ArrayList<String>();

        // Both the bare key and the standard CSV media type are returned.
        mimeTypes.add("csv");
        mimeTypes.add("text/csv");

        return mimeTypes;
    }

    /**
     * Returns the writer's class object rather than an instance.
     */
    public Class<? extends Writer> getDataWriterClass() {
        return CsvWriter.class;
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is made on each call; all of its values are constants.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "csvwriter";
            }

            @Override
            public String getVendor() {
                return "IBM";
            }

            @Override
            public String getVersion() {
                return "2.0.0.1";
            }

            @Override
            public String getBuild() {
                return "46";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2012";
            }
        };
    }
}
