package com.qualara.ae.componentframework.wrapper.impl;

import com.qualara.ae.componentframework.Constants;

import java.io.File;

/**
 * Loads the component framework library: from the given folder, else from java.library.path.
 */
public class LibraryLoader {

	/**
	 * @throws UnsatisfiedLinkError when the library is not there or does not load
	 */
	public static void loadComponentFrameworkLibrary(String libFolder) {
		if (libFolder != null) {
			System.load(new File(libFolder, Constants.COMPONENT_FRAMEWORK_LIBRARY_NAME).getAbsolutePath());
		} else {
			System.loadLibrary("cfwrapper");
		}
	}
}
