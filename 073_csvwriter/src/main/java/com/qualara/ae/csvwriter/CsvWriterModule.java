/*
 * Supplies the CSV writer's name, its class and the MIME types it accepts to the data-writer
 * registration base class, and describes the module through a descriptor of fixed strings.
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
 * <p>
 * The CsvWriterModule registers the CsvWriter.
 * </p> 
 */
public class CsvWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule {
	
	@Override
	public String getDataWriterName() {
	  // Reuses the writer's own constant, so the module and the writer always report the same
	  // name.
	  return CsvWriter.NAME;
	}
	
	/**
	 * Builds a new list on each call, holding both the bare extension and the standard MIME type.
	 */
	public Collection<String> getSupportedMimeTypes() {
    List<String> mimeTypes = new ArrayList<String>();
    mimeTypes.add("csv");
    mimeTypes.add("text/csv");
    return mimeTypes;
  }

	
  @Override
  public Class<? extends Writer> getDataWriterClass() {
    return CsvWriter.class;
  }
  
  @Override
	public ModuleDescriptor getModuleDescriptor() {
		// Creates a fresh anonymous descriptor on each call.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "csvwriter";
			}
			
			@Override
			public String getVendor() {
				return "Example Corp";
			}

			@Override
			public String getVersion() {
				return "3.1.0.0";
			}

			@Override
			public String getBuild() {
				return "130";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Corp. 2012";
			}
			
		};
	}

	
}
