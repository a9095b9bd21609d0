package com.qualara.ae.geo.datareadprovider;

import com.qualara.ae.geo.datareadprovider.reader.GeoDataReadProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.reader.DataReadProvider;

public class GeoDataReadProviderModule extends AbstractDataReadProviderModule implements ReleasableModule {

/**
 * Purpose:  Describes the data read provider characteristics
 */
 
	/** 
	 * Get info about the ModuleDescriptor
	 */
	public ModuleDescriptor getModuleDescriptor() {
		
		// A new anonymous descriptor is created on every call, so two calls never return the same
		// object; compare descriptors by their values, not by identity.
		return new ModuleDescriptor() {
	        /**
	         * Returns the name of the module
	         * 
	         * @return the name of the module
	         */
	        public String getModuleName() {
	            return  "geodatareadprovider"; //$NON-NLS-1$
	        }

	        /**
	         * Returns the module vendor
	         * 
	         * @return the module vendor
	         */
	        public String getVendor() {
	            return  "Example Corp."; //$NON-NLS-1$        
	        }

	        /**
	         * Returns the module version
	         * 
	         * @return the module version
	         */
	        public String getVersion() {
	            return  "3.6.0.0"; //$NON-NLS-1$         
	        }

	        /**
	         * Returns the module build number
	         * 
	         * @return the module build number
	         */
	        public String getBuild() {
	            return  "39"; //$NON-NLS-1$        
	        }

	        /**
	         * Returns the module copyright information
	         * 
	         * @return the module copyright information
	         */
	        public String getCopyright() {
	            return  "(c) Copyright Example Corp. 2013"; //$NON-NLS-1$            
	        }
	    };
	}

	@Override
	/**
	 * Get info about the Data Source Type
	 */
	public String getDataSourceType () {
		
		// The type is a fixed lowercase string, separate from the module name the descriptor
		// reports.
		return "geospatial"; //$NON-NLS-1$
	}

	@Override
	/**
	 * Get the DataReadProvider
	 */
	public DataReadProvider getDataReadProvider() {
		
		// Each call creates a fresh GeoDataReadProvider, so callers share no reader state through
		// this module.
		return new GeoDataReadProvider();
	}
	
	
}
