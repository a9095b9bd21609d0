package com.qualara.ae.csvwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The CsvWriterModule class is a module that registers with the writer
 * dispatcher as the writer that supports csv files.
 */
public class CsvWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule {
    
    /**
     * Returns the name of the data writer to use.
     * @return the name of the data writer to use.
     */
    public String getDataWriterName() {
        return CsvWriter.NAME;
    }

    /**
     * Returns the mime types supported by this writer.
     * @return the mime types supported by this writer.
     */
    public Collection<String> getSupportedMimeTypes() {
        // A fresh list is built on every call, so a caller that changes the returned collection
        // does not affect later calls.
        List<String> mimeTypes = new ArrayList<String>();
        
        // Both the bare "csv" key and the standard "text/csv" MIME type are listed, so either form
        // selects this writer.
        mimeTypes.add("csv");
        mimeTypes.add("text/csv");
        
        return mimeTypes;
    }
    
    /**
     * Returns the type of the writer.
     * @return the type of the writer.
     */
    public Class<? extends Writer> getDataWriterClass() {
        return CsvWriter.class;
    }

    public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new descriptor whose values are all fixed constants.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "csvwriter";
			}

			public String getVendor() {
				return "IBM";
			}

			public String getVersion() {
				return "3.6.0.0";
			}

			public String getBuild() {
				return "29";
			}

			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
		};
	}
    
}
