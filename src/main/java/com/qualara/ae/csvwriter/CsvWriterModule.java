/*
 * Registers a CSV data writer with the module framework by supplying the writer's name, the media
 * types it handles and its implementing class, and describes the module through an anonymous
 * descriptor. Every value returned is a fixed constant or literal, so the module holds no state of
 * its own.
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
 * A CSV writer Module
 *
 */
public class CsvWriterModule extends AbstractDataWriterRegistrationModule implements
        ReleasableModule {

    /* (non-Javadoc)
     * @see com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule#getDataWriterName()
     */
    @Override
    public String getDataWriterName() {
        // The name comes from the writer's own constant, so the module and the writer share one
        // identifier.
        return CsvWriter.NAME;
    }

    /* (non-Javadoc)
     * @see com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule#getSupportedMimeTypes()
     */
    @Override
    public Collection<String> getSupportedMimeTypes() {
        // A new list is built on each call, so a caller that changes the returned collection does
        // not affect later calls.
        List<String> mimeTypes = new ArrayList<String>();
        // The NON-NLS markers flag these literals as identifiers that are not to be translated.
        mimeTypes.add("csv"); // NON-NLS
        mimeTypes.add("text/csv"); // NON-NLS
        return mimeTypes;
    }

    /* (non-Javadoc)
     * @see com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule#getDataWriterClass()
     */
    @Override
    public Class<? extends Writer> getDataWriterClass() {
        // Only the class is returned, not an instance, so any writer objects are created outside
        // this module.
        return CsvWriter.class;
    }

    /**
     * Returns a descriptor for this module
     */
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // A fresh descriptor object is made on every call, but all its values are literals, so
        // each descriptor reports the same details.
        return new ModuleDescriptor() {
            /**
             * @see com.qualara.ae.module.ModuleDescriptor#getModuleName()
             */
            @Override
            public String getModuleName() {
                // This literal is separate from CsvWriter.NAME, so changing one does not change
                // the other.
                return "csvwriter";
            }

            /**
             * @see com.qualara.ae.module.ModuleDescriptor#getVendor()
             */
            @Override
            public String getVendor() {
                return "Example Vendor";
            }

            /**
             * @see com.qualara.ae.module.ModuleDescriptor#getVersion()
             */
            @Override
            public String getVersion() {
                return "3.6.0.0";
            }

            /**
             * @see com.qualara.ae.module.ModuleDescriptor#getBuild()
             */
            @Override
            public String getBuild() {
                return "39";
            }

            /**
             * @see com.qualara.ae.module.ModuleDescriptor#getCopyright()
             */
            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }
        };
    }
}
