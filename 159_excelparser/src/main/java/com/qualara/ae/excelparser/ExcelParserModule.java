package com.qualara.ae.excelparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

public class ExcelParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule{

	@Override
	 public String getParserName() {		
		// This parser name is not the same as the module name "excelparser" returned by the
		// descriptor below.
		return "excel";
	}

	@Override
	public Class<? extends Parser> getParserClass() {
		// Points to the class in the excelparser2 package, not to one in this module's own
		// package.
		return com.qualara.ae.excelparser2.ExcelParser.class;
	}

	public ModuleDescriptor getModuleDescriptor(){
        // Each call builds a new anonymous descriptor, though every value it returns is constant.
        return new ModuleDescriptor() {
        	

                public String getModuleName() {
                        return "excelparser";
                }

                public String getVendor() {
                        return "IBM";
                }

                public String getVersion() {
                        return "3.1.1.0";
                }

                public String getBuild() {
                        return "41";
                }

                public String getCopyright() {
                        return "(c) Copyright IBM Corp. 2012";
                }
        };

	}

}
