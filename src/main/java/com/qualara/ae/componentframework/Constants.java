package com.qualara.ae.componentframework;

/**
 * An interface to store all constants used in this project
 *
 */
public interface Constants{
	/**
	 * Any os.name containing "win" in any casing gets the .dll name, and all other systems get the
	 * .so name.
	 */
	public static final String COMPONENT_FRAMEWORK_LIBRARY_NAME = (System.getProperty("os.name").toLowerCase().contains("win") ? "cfwrapper.dll" : "libcfwrapper.so");
    
}
