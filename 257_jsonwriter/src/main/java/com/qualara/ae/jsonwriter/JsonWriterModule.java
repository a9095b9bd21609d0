/*
 * Registers JsonWriter as a data writer under the name "json" and supplies a fixed module
 * descriptor. The base registration class receives the writer through the overridden getters, and
 * none of the getters keeps state between calls.
 */
package com.qualara.ae.jsonwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements an SPSS Application Environment module for exporting datasets as JSON data.
 */

public class JsonWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule {

	/**
	 * Returned unchanged by getDataWriterName as the name the writer class is registered under.
	 */
	private static final String JSON_ALIAS = "json";
	@Override
	public String getDataWriterName() {
		return JSON_ALIAS;
	}

	@Override
	public Class<? extends com.qualara.ae.iodatadef.writer.Writer> getDataWriterClass() {
		return JsonWriter.class;
	}


	@Override
	public Collection<String> getSupportedMimeTypes() {
		// Each call returns a new, empty list, so no MIME types are advertised and a caller that
		// changes the list does not affect later calls.
		List<String> mimeTypes = new ArrayList<String>();
		return mimeTypes;
	}
	
	@Override
	public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose getters return constant strings.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "jsonwriter";
            }

            public String getVendor() {
                return "Example Corp";
            }

            public String getVersion() {
                return "3.5.0.0";
            }

            public String getBuild() {
                return "101";
            }

            public String getCopyright() {
                return "(c) Copyright Example Corp. 2012";
            }
        };
    }
}
