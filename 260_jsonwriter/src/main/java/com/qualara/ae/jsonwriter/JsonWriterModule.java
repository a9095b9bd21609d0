/*
 * Supplies the values a data-writer registration reads: the name "json", an empty MIME type list,
 * fixed module metadata and JsonWriter as the writer class. Each method returns constants or new
 * objects, so no state is shared and the calls may come in any order.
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
		return "json"; //$NON-NLS-1$
	}

	@Override
	public Collection<String> getSupportedMimeTypes() {
		// A new empty list is built on each call, so no MIME type is declared and a caller that
		// changes its list affects no other caller.
		List<String> mimeTypes = new ArrayList<String>();
		return mimeTypes;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
        // A new anonymous descriptor is made on each call, and all of its getters return fixed
        // strings.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return "jsonwriter";
            }

            @Override
            public String getVendor() {
                return "Acme";
            }

            @Override
            public String getVersion() {
                return "3.6.0.0";
            }

            @Override
            public String getBuild() {
                return "39";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Acme 2012";
            }
        };
    }

	@Override
	public Class<? extends Writer> getDataWriterClass() {
		return JsonWriter.class;
	}
}
