package com.qualara.ae.csvwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Registration module for the CSV writer. This is an <code>AbstractDataWriterRegistrationModule</code>
 * that registers <code>CsvWriter</code> under its name together with the mime types it supports.
 * 
 */
public class CsvWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule {

	@Override
	public String getDataWriterName() {
		return CsvWriter.NAME;
	}

	@Override
	public Collection<String> getSupportedMimeTypes() {
		// A new list is built on every call, so a caller that modifies the returned collection
		// does not change what later calls return.
		List<String> mimeTypes = new ArrayList<String>();
		// common file extension of csv, then the csv mime type
		mimeTypes.add("csv"); 
		mimeTypes.add("text/csv"); 
		return mimeTypes;
	}

	@Override
	public Class<? extends Writer> getDataWriterClass() {
		// This class pairs with getDataWriterName, so CsvWriter is registered under
		// CsvWriter.NAME.
		return CsvWriter.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new descriptor, but every value in it is a constant.
		return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "csvwriter"; // this is a module name
            }
            
            @Override
            public String getVendor() {
                return "IBM";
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
                return "(c) Copyright IBM Corp. 2012";
            }
        };
	}
}
