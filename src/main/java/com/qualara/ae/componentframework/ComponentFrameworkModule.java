/*
 * Works out once, when the class loads, which operating-system folder and which 32- or 64-bit
 * subfolders hold the native binaries. On boot it joins those folders to the configured base paths
 * and passes the library, extension, temp and application paths to
 * ComponentFrameworkHostingApplication.initialize. getModuleDescriptor returns fixed
 * identification strings.
 */
package com.qualara.ae.componentframework;

import com.qualara.ae.componentframework.wrapper.impl.ComponentFrameworkHostingApplication;
import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.path.Path;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ComponentFrameworkModule implements Module {

	private static Logger log = Logger.getLogger(ComponentFrameworkModule.class);
	/**
	 * Any os.arch containing "64", such as amd64 or ppc64, picks the _64 folders here and on the
	 * next two lines; every other value picks the _32 folders.
	 */
	private static String EXT_FOLDER = (System.getProperty("os.arch").contains("64") ? "ext_64" : "ext_32");
	private static String LIB_FOLDER = (System.getProperty("os.arch").contains("64") ? "lib_64" : "lib_32");
	private static String APP_FOLDER = (System.getProperty("os.arch").contains("64") ? "app_64" : "app_32");
	/**
	 * Default OS folder, kept for Linux on a non-PPC architecture and also when os.name matches
	 * none of the tested names, in which case only a warning is logged.
	 */
	private static String OS = "linux";
	
	static {
		if( log.isEnabledFor(Level.DEBUG))
			log.debug("os.arc:"+System.getProperty("os.arch"));
		String osName = System.getProperty("os.name");
		// zLinux, AIX and Linux are matched exactly and case-sensitively, while any os.name
		// containing "windows" in any letter case selects the windows folder.
		if( osName.equals("zLinux") )
			OS = "zlinux";
		else
		if( osName.toLowerCase().contains("windows"))
			OS = "windows";
		else
		if( osName.equals("AIX"))
			OS = "aix";
		else
		if( osName.equals("Linux"))
		{
			// Linux on a PPC architecture, such as ppc64, uses the plinux folder instead of linux.
			if(System.getProperty("os.arch").toUpperCase().contains("PPC"))
				OS = "plinux";
			else
				OS = "linux";
		}
		else
		if( log.isEnabledFor(Level.WARN))
			log.warn("Unknown OS: "+osName);
		
		if( log.isEnabledFor(Level.DEBUG))
			log.debug("Binaries taken for OS "+OS+" full OS name: "+osName );
	}
	
	public void boot() {

		String cfBinPath =  Config.getString("component.framework.bin.path");
		String cfTempPath = Config.getString("component.framework.temp.path");
		
		// Each binary path is base/OS/arch folder, for example base/linux/lib_64 on 64-bit Linux,
		// while the temp path is used exactly as configured.
		Path libPath = new Path(cfBinPath).appendPart(OS).appendPart(LIB_FOLDER);
		Path extPath = new Path(cfBinPath).appendPart(OS).appendPart(EXT_FOLDER);
		Path tempPath = new Path(cfTempPath);
		Path appPath = new Path(cfBinPath).appendPart(OS).appendPart(APP_FOLDER);
		if( log.isEnabledFor(Level.DEBUG))
			log.debug("CF LibPath: "+libPath.asString());
		if( log.isEnabledFor(Level.DEBUG))
			log.debug("CF ExtPath: "+extPath.asString());
		if( log.isEnabledFor(Level.DEBUG))
			log.debug("CF TempPath: "+tempPath.asString());
		if( log.isEnabledFor(Level.DEBUG))
			log.debug("CF AppPath: "+appPath.asString());
		
		ComponentFrameworkHostingApplication.initialize(libPath, extPath, tempPath, appPath);
	}

	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
						
			public String getModuleName() {
				return "componentframework";
			}
			
			public String getVendor() {
				return "ExampleVendor";
			}
			
			public String getVersion() {
				return "2.0.0.0";
			}
			
			public String getBuild() {
				return "430";
			}
			
			public String getCopyright() {
				return "(c) Copyright ExampleVendor 2011, 2012";
			}
		};
	}

}
