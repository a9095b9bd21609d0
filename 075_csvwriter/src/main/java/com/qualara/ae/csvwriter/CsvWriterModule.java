/*
 * Registers the CSV writer with the module framework by reporting the writer's name and class, the
 * type strings it handles, and a descriptor of fixed module metadata; the methods return fixed
 * data and keep no state.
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
        implements ReleasableModule{

    /**
     * {@inheritDoc}
     */
    public String getDataWriterName() {
        // Reuses the writer's own constant, so the registered name always matches the one the
        // writer declares.
        return CsvWriter.NAME;
    }

    /**
     * {@inheritDoc}
     */
    public Collection<String> getSupportedMimeTypes() {
        // A new list is built on every call, so a caller's changes do not carry over to later
        // calls; both the bare "csv" form and the "text/csv" type are listed.
        List<String> mimeTypes = new ArrayList<String>();
        mimeTypes.add("csv");
        mimeTypes.add("text/csv");
        return mimeTypes;
    }

    /**
     * {@inheritDoc}
     */
    public Class<? extends Writer> getDataWriterClass() {
        return CsvWriter.class;
    }

	/**
	 * {@inheritDoc}
	 */
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new anonymous descriptor whose getters return fixed string literals.
		return new ModuleDescriptor() {
			
			/**
			 * {@inheritDoc}
			 */
			public String getModuleName() {
                return "csvwriter";
			}
			
			/**
			 * {@inheritDoc}
			 */
			public String getVendor() {
				return "Example Vendor";
			}
			
			/**
			 * {@inheritDoc}
			 */
			public String getVersion() {
				return "3.6.0.0";
			}
			
			/**
			 * {@inheritDoc}
			 */
			public String getBuild() {
				return "358";
			}
			
			/**
			 * {@inheritDoc}
			 */
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
		};
	}
}
