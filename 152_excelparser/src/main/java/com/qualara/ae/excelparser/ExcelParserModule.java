package com.qualara.ae.excelparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

/**
 * ExcelParserModule registers the excel parser as a data parser module.
 */
public class ExcelParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

    /* (non-Javadoc)
     * @see com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule#getParserName()
     */
    @Override
    public String getParserName() { return "excel"; }

    /* (non-Javadoc)
     * @see com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule#getParserClass()
     */
    @Override
    public Class <? extends Parser> getParserClass() { return com.qualara.ae.excelparser2.ExcelParser.class; }
    
    /**
     * Gets the module descriptor.
     *
     * @return             ModuleDescriptor
     */
    @Override
    public ModuleDescriptor getModuleDescriptor() {

        // Each call builds a fresh anonymous descriptor, so two calls never return the same
        // instance, even though every getter returns the same fixed string.
        return new ModuleDescriptor() {
            /**
             * Gets the module name.
             *
             * @return             String
             */
            public String getModuleName() {
                // This module name differs from the parser name "excel" returned by getParserName;
                // neither is derived from the other.
                return "excelparser";
            }
            /**
             * Gets the vendor.
             *
             * @return             String
             */
            public String getVendor() {
                return "IBM";
            }
            /**
             * Gets the version.
             *
             * @return             String
             */
            public String getVersion() {
                // Version and build are separate fixed strings; the build number is not part of
                // this version string.
                return "3.5.0.0";
            }
            /**
             * Gets the build.
             *
             * @return             String
             */
            public String getBuild() {
                return "101";
            }
            /**
             * Gets the copyright.
             *
             * @return             String
             */
            public String getCopyright() {
                return "(c) Copyright IBM Corp. 2012";
            }
        };
    }      
}
