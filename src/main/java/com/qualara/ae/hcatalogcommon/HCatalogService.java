/*
 * Implements HCatalogCommon by forwarding every call to one implementation class, chosen from the
 * running Hive version. On first use, getShim reads the short version from HiveVersionInfo and
 * maps its major and minor numbers to a class name. It loads that class with the thread context
 * class loader, or with this class's loader when none is set, and creates it through its
 * no-argument constructor. The instance lives in a static field, so the version is resolved once
 * per loaded class. Any failure is logged and rethrown as an IllegalStateException.
 */
package com.qualara.ae.hcatalogcommon;

import org.apache.hive.common.util.HiveVersionInfo;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class HCatalogService implements HCatalogCommon{
	
	private final static Logger log = Logger.getLogger(HCatalogService.class); 
	/**
	 * Volatile, so the double-checked locking in getShim never hands out a partially constructed
	 * reference.
	 */
	private static volatile HCatalogCommon SHIM = null;

	private static HCatalogCommon getShim() {
		if (SHIM == null) {
			synchronized (HCatalogService.class) {
				if (SHIM == null) {
					try {
						Class<?> shimClass = Class.forName(getShimClass(), true, Thread.currentThread()
								.getContextClassLoader() == null ? HCatalogService.class.getClassLoader() : Thread
								.currentThread().getContextClassLoader());
						SHIM = (HCatalogCommon) shimClass.newInstance();
					} catch (Throwable t) {
						if (log.isEnabledFor(Level.FATAL)) {
							log.fatal("Cannot instantiate HCatalog shim:", t);
						}
						throw new IllegalStateException("Cannot instantiate HCatalog shim", t);
					}
				}
			}
		}
		return SHIM;

	}
	
	
	private static String getShimClass() {
		Version version = getVersion();
		// Any 0.x with minor above 12 maps to the 0.13.0 class, 1.1 maps to 1.1.0, and 1.2 or
		// higher 1.x maps to 1.2.0. For example, 0.12 or 2.0 reaches the else branch and throws,
		// and getShim turns that into IllegalStateException.
		if (version.major == 0 && version.minor > 12) {
			return "com.qualara.ae.hcatalogservice.v_0_13_0.HCatalogService";
		} else if (version.major == 1 && version.minor == 1 ){
            return "com.qualara.ae.hcatalogservice.v_1_1_0.HCatalogService";
        } else if (version.major == 1 && version.minor > 1 ) {
            return "com.qualara.ae.hcatalogservice.v_1_2_0.HCatalogService";
        } else {
			if (log.isEnabledFor(Level.FATAL)){
				log.fatal("Unsupported Hive version:" + version.toString());
			}
			throw new IllegalArgumentException(version.toString());
		}
	}
	
	private final static class Version{
		
		@Override
		public String toString() {
			return "Version [major=" + major + ", minor=" + minor + ", change="
					+ change + "]";
		}



		private Version() {
			super();
		}
		
		private Version(int major, int minor, int change) {
			super();
			this.major = major;
			this.minor = minor;
			this.change = change;
		}
		
		private int major = 0;
		private int minor = 0;
		private int change = 0;
	}
	
	private static Version getVersion() {
		try {
			String version = HiveVersionInfo.getShortVersion(); /* 0.12.0 */
			if (log.isEnabledFor(Level.INFO)){
				log.info("The version of Apache Hive:" + version);
			}
			// Splits on literal dots. Fewer than three parts, as in "1.2", returns 0.0.0. A
			// non-numeric third part such as "1-beta" counts as 0.
			String[] components = version.split("\\.");
			if ( components.length > 2 ) {
				Integer change = null;
				try{
					change = Integer.valueOf(components[2]);
				}catch(NumberFormatException e){
					change = 0;
				}
			return new Version(Integer.valueOf(components[0]), Integer.valueOf(components[1]), change);
			}return new Version();
		}catch(Throwable t){
		}
		// Reached when the version cannot be read or its first two parts are not numeric. The
		// resulting 0.0.0 is rejected by getShimClass.
		return new Version();
	}

	@Override
	public HCatalogInputSplitProvider getHCatalogInputSplitProvider() {
		return getShim().getHCatalogInputSplitProvider();
	}

	@Override
	public HCatalogRecordProvider getHCatalogRecordProvider() {
		return getShim().getHCatalogRecordProvider();
	}

	@Override
	public HCatalogInputSplitSerializer getHCatalogInputSplitSerializer() {
		return getShim().getHCatalogInputSplitSerializer();
	}

	@Override
	public HCatalogSchemaProvider getHCatalogSchemaProvider() {
		return getShim().getHCatalogSchemaProvider();
	}

	@Override
	public HCatalogRecordConsumer getHCatalogRecordConsumer() {
		return getShim().getHCatalogRecordConsumer();
	}
}
