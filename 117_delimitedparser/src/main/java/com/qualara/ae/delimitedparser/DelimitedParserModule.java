/*
 * Supplies the parser name, accepted MIME types and parser class used to register the delimited
 * parser through the inherited registration logic, plus fixed module metadata.
 */
package com.qualara.ae.delimitedparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DelimitedParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {
	
	public String getParserName() {
		return "delimited_parser";
	}

	/**
	 * Each call builds a new list, so a caller that changes the result does not affect later
	 * calls; both the bare value csv and the standard text/csv type are accepted.
	 */
	public Collection<String> getSupportedMimeTypes() {
		List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add("csv");
		mimeTypes.add("text/csv");
		return mimeTypes;
	}

	public Class<? extends Parser> getParserClass() {
		return DelimitedParser.class;
	}

	public ModuleDescriptor getModuleDescriptor() {
	    // Every call returns a new anonymous descriptor whose methods return constant strings.
	    return new ModuleDescriptor() {
	        public String getModuleName() {
	        	return "delimitedparser";
	        }
	        public String getVendor() {
	        	return "Example Vendor";
	        }
	        public String getVersion() {
	        	return "3.6.0.0";
	        }
	        public String getBuild() {
	        	return "29";
	        }
	        public String getCopyright() {
	        	return "(c) Copyright Example Vendor 2012";
	        }
	    };
	}

}
