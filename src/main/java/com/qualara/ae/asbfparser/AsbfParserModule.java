/*
 * Registers a data parser called "asbf" with the parser framework by supplying, through overridden
 * getters, its name, the three binary MIME types it accepts and the parser class to use for them.
 * getModuleDescriptor reports fixed module identity values taken from the constants at the end of
 * the class.
 */
package com.qualara.ae.asbfparser;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.mimetype.MimeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Definition of the AsbfParser module
 * 
 */
public class AsbfParserModule 
    extends AbstractDataParserRegistrationModule
    implements ReleasableModule
{
    
    private static final String PARSER_NAME = "asbf"; //$NON-NLS-1$

    public AsbfParserModule()
    {
    }

    @Override
    public String getParserName()
    {
        return PARSER_NAME;
    }

    @Override
    public Collection<String> getSupportedMimeTypes() 
    {
        // A new list is built on each call, so a caller that changes the returned collection does
        // not affect later calls.
        final List<String> mimeTypes = new ArrayList<String>();
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
        return mimeTypes;
    }

    @Override
    public Class<? extends Parser> getParserClass() 
    {
        // Returns the class itself rather than an instance; the return type's bound requires
        // AsbfParser to be a Parser subtype.
        return AsbfParser.class;
    }

	@Override
	public ModuleDescriptor getModuleDescriptor() {
        // Each call creates a new anonymous descriptor whose getters only return compile-time
        // string constants.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName() {
                return MODULE_NAME; 
            }
            
            @Override
            public String getVendor() {
                return MODULE_VENDOR;
            }
            
            @Override
            public String getVersion() {
                return MODULE_VERSION;      
            }
            
            @Override
            public String getBuild() {
                return MODULE_BUILD;
            }
            
            @Override
            public String getCopyright() {
                return MODULE_COPYRIGHT;    
            }    
        };
    }
    
    private static final String MODULE_NAME = "asbfparser";
    private static final String MODULE_VENDOR = "ExampleCorp";
    private static final String MODULE_VERSION = "3.6.0.0";
    private static final String MODULE_BUILD = "358";
    private static final String MODULE_COPYRIGHT = "(c) Copyright ExampleCorp 2012";

}
