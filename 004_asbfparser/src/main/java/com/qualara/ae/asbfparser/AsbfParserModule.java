/*
 * Supplies the fixed registration details for one data parser: the name "asbf", three binary SPSS
 * MIME types it accepts, the AsbfParser class to use, and a descriptor naming the module. Every
 * method returns constants, so the module holds no state and call order does not matter.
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
 * ASBF parser module class
 */
public class AsbfParserModule extends AbstractDataParserRegistrationModule implements ReleasableModule {

	@Override
	public String getParserName() {
		// This parser key is separate from the module name "asbfparser" that the descriptor
		// reports.
		return "asbf";
	} // getParserName()

	@Override
	public Collection<String> getSupportedMimeTypes() {
		// A fresh list is built on each call, so a caller changing the returned collection does
		// not affect later calls.
		List<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
		mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
		return mimeTypes;
	} // getSupportedMimeTypes()


	@Override
	public Class<? extends Parser> getParserClass() {
		// Returns the class rather than an instance, leaving creation of parser objects to the
		// caller.
		return AsbfParser.class;
	}	// getParserClass()


	/**
	 * Describes this module through an anonymous ModuleDescriptor implementation.
	 */
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call creates a new anonymous descriptor, but since every value is a constant
		// string, all descriptors report identical details.
		return new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				return "asbfparser";
			} // getModuleName()
			
			@Override
			public String getVendor() {
				return "Example Vendor";
			} // getVendor()
			
			@Override
			public String getVersion() {
				return "3.5.0.0";
			} // getVersion()
			
			@Override
			public String getBuild() {
				return "129";
			} // getBuild()
			
			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2012";
			}
			
		};	// anonymous ModuleDescriptor implementation
	}	// getModuleDescriptor()
	
}	// AsbfParserModule
