/*
 * Registers a writer with the data-writer framework by supplying the CsvWriter name constant, its
 * implementing class and the CSV type strings it accepts, and identifies the module through a
 * descriptor of fixed values.
 */
package com.qualara.ae.csvwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CsvWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule {
    public CsvWriterModule() {
    }

    @Override
    public String getDataWriterName() {
        return CsvWriter.NAME;
    }

    @Override
    public Collection<String> getSupportedMimeTypes() {
        // A new list is built on every call, so each caller gets its own modifiable collection; it
        // holds both the bare "csv" key and the standard "text/csv" MIME type.
        List<String> types = new ArrayList<String>();
        types.add("csv");
        types.add("text/csv");
        return types;
    }

    @Override
    public Class<? extends Writer> getDataWriterClass() {
        // Only the class is handed over; no writer instance is created here.
        return CsvWriter.class;
    }
    
    /**
     * Provides information about this module.
     */
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is created per call, and each getter returns a constant
        // literal, so the reported identity never changes at runtime.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return "csvwriter"; //$NON-NLS-1$
            }
            
            @Override
            public String getVendor() {
                return "Sample Vendor"; //$NON-NLS-1$
            }
            
            @Override
            public String getVersion() {
                return "3.5.0.0"; //$NON-NLS-1$
            }
            
            @Override
            public String getBuild() {
                return "101"; //$NON-NLS-1$
            }
            
            @Override
            public String getCopyright() {
                return "(c) Copyright Sample Vendor 2012"; //$NON-NLS-1$
            }
        };
    }

}
