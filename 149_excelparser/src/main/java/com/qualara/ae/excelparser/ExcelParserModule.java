/*
 * Supplies the parser name "excel" and its parser class to the inherited parser registration
 * module, and describes this module through a descriptor whose fields are all fixed strings.
 */
package com.qualara.ae.excelparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class ExcelParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

    @Override
    public String getParserName() {
        return "excel";
    }

    @Override
    public Class<? extends Parser> getParserClass() {
    	// The class comes from the excelparser2 package rather than this module's own package, so
    	// "excel" maps to that implementation.
    	return com.qualara.ae.excelparser2.ExcelParser.class;
    }
    
    
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, but every value it returns is a constant.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "excelparser";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "2.1.0.1";
			}

			@Override
			public String getBuild() {
				return "151";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2012";
			}
		};
	}
	
}
