/*
 * Declares a module that offers a JSON data writer to the registration base class it extends,
 * naming it "json", giving its implementation class and claiming no mime types. A nested
 * descriptor reports fixed module metadata.
 */
package com.qualara.ae.jsonwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JsonWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule {

	@Override
	public String getDataWriterName() {
		return "json";
	}

	@Override
	public Collection<String> getSupportedMimeTypes() {
		// Each call builds a new, empty list, so no mime types are claimed and a caller that
		// changes the list does not affect later calls.
		List<String> mimeTypes = new ArrayList<String>();
		return mimeTypes;
	}

	@Override
	public Class<? extends Writer> getDataWriterClass() {
		// Returns the class rather than an instance, so creating writers is left to whoever uses
		// this value.
		return JsonWriter.class;
	}
        
        @Override
        public ModuleDescriptor getModuleDescriptor() {
            // metadata describing this module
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
                    return "3.2.3.0";
                }

                @Override
                public String getBuild() {
                    return "4";
                }

                @Override
				public String getCopyright() {
                    return "(c) Copyright Example Vendor Corp. 2012";
                }

            };
        }
}
