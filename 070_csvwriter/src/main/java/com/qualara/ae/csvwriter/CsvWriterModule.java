/*
 * Registers a CSV data writer with the module framework by overriding base-class hooks that supply
 * the writer's name, the writer class to instantiate, the media types it accepts, and a descriptor
 * identifying the module. Every method returns fixed content and no state is kept between calls.
 */
package com.qualara.ae.csvwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CsvWriterModule extends AbstractDataWriterRegistrationModule
										  implements ReleasableModule {

    /*
     * Return the data writer name.
     */
    @Override
    public String getDataWriterName() {
        return CsvWriter.NAME;
    }

    /*
     * Return the supported mime type(s).
     */
    @Override
    public Collection<String> getSupportedMimeTypes() {
        // A new list is built on each call, so a caller that changes the returned collection does
        // not alter what later calls return.
        List<String> mimeType = new ArrayList<String>();
        mimeType.add("csv");
        // Both the bare extension form and the full media type are listed.
        mimeType.add("text/csv");
        return mimeType;
    }

    /*
     * Return the data writer class.
     */
    @Override
    public Class<? extends Writer> getDataWriterClass() {
        // The name and the class both come from CsvWriter, so the registered name stays tied to
        // the class that does the writing.
        return CsvWriter.class;
    }

    /*
     * Return the module descriptor.
     */
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call creates a new anonymous descriptor, but all of its values are constants, so
        // the instances are interchangeable.
        return new ModuleDescriptor () {
            @Override
            public String getModuleName() {
                return "csvwriter";
            }
            @Override
            public String getVendor() {
                return "Example Vendor";
            }
            @Override
            public String getVersion() {
                return "3.5.0.0";
            }
            @Override
            public String getBuild() {
                return "3";
            }
            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2012";
            }
        };
    }

}
