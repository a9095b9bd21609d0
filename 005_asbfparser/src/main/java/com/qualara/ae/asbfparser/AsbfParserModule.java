/*
 * Describes an SPSS binary data parser to its registration base class, which queries for a parser
 * name, the accepted MIME types, the implementing class and a module descriptor. Each answer is a
 * constant, so calls may come in any order.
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

public class AsbfParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule
{
	@Override
	public String getParserName() {
	    return "asbf";
	}

	@Override
	public Collection<String> getSupportedMimeTypes()
	{
	    // A new list is built on every call, so a caller that changes the result does not affect
	    // later calls.
	    List<String> mimeTypes = new ArrayList<String>();
	    
	    mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
	    mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
	    mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
	    
	    return mimeTypes;
	}

	@Override
	public Class<? extends Parser> getParserClass()
	{
	    // Returns the class, not an instance, so creating the parser is left to the caller.
	    return AsbfParser.class;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
	    // A new anonymous descriptor is created on each call.
	    return new ModuleDescriptor(){
	
	        @Override
	        public String getBuild()
	        {
	            return "101";
	        }
	
	        @Override
	        public String getCopyright()
	        {
	            return "(c) Copyright Acme 2012";
	        }
	
	        @Override
	        public String getModuleName()
	        {
	            return "asbfparser";
	        }
	
	        @Override
	        public String getVendor()
	        {
	            return "Acme";
	        }
	
	        @Override
	        public String getVersion()
	        {
	            return "3.5.0.0";
	        }
	
	    };
	}

}
