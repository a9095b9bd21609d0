/*
 * Supplies the details a data parser registration module reports: a short parser name, the parser
 * class to use, a descriptor with fixed module metadata, and three binary data MIME types the
 * parser accepts. Every method returns constant or freshly built values and no state is shared, so
 * the methods can be called in any order.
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
 * The {@link AsbfParserModule} is a registration hook for
 * instances of {@link AsbfParser}s.
 *
 */
public class AsbfParserModule
    extends AbstractDataParserRegistrationModule
    implements ReleasableModule {

  /**
   * The parser key differs from the module name the descriptor reports, so the two are not
   * interchangeable.
   */
  public String getParserName() {
    return "asbf";
  }

  public Class<? extends Parser> getParserClass() {
    return AsbfParser.class;
  }

  
  
  public ModuleDescriptor getModuleDescriptor() {
	  // Each call builds a new anonymous descriptor, so callers get separate objects that all
	  // report the same constant strings.
	  ModuleDescriptor md= new ModuleDescriptor(){

		@Override
		public String getModuleName() {
			return "asbfparser";
		}

		@Override
		public String getVendor() {
			return "IBM";
		}

		@Override
		public String getVersion() {
			return "3.5.0.0";
		}

		@Override
		public String getBuild() {
			return "406";
		}

		@Override
		public String getCopyright() {
			return "(c) Copyright IBM Corp. 2012";
		}
		  
	  };
	  return md;
  	}
  
  
  @Override
  public Collection<String> getSupportedMimeTypes() {
    // A new mutable list is built on every call, so a caller that edits the result does not change
    // what later calls return.
    List<String> mimeTypes = new ArrayList<String>();
    mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
    mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
    mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
    return mimeTypes;
  }

  
}
