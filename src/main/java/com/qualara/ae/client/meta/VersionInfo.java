package com.qualara.ae.client.meta;

/**
 * This class provides access to product version information for Analytic Engine.
 */
public class VersionInfo{
	
	/**
	 * Position of the version number in the version string
	 */
	private static final int MAJOR_IDX = 0;
	private static final int MINOR_IDX = 1;
	private static final int MOD_IDX = 2;
	private static final int FIXPACK_IDX = 3;
	private static final int BUILD_IDX = 4;

	/** Version string */
	private String version;

	public VersionInfo(String version){
		this.version = version;
	}
	
	/**
	 * @return  Returns the full version string for the product.
	 */
	public String getFullVersion() {
		return version;
	}
	
	/**
	 * @return  Returns the major version number for the product.
	 */
	public Integer getMajorVersion() {
		return extractIntFromVersion(MAJOR_IDX);
	}

	/**
	 * @return  Returns the minor version number for the product.
	 */
	public Integer getMinorVersion() {
		return extractIntFromVersion(MINOR_IDX);
	}

	/**
	 * @return  Returns the mod version number for the product.
	 */
	public Integer getModVersion() {
		return extractIntFromVersion(MOD_IDX);
	}

	/**
	 * @return  Returns the fix pack version number for the product.
	 */
	public Integer getFixPackVersion() {
		return extractIntFromVersion(FIXPACK_IDX);
	}

	/**
	 * @return  Returns the build number of the product.
	 */
	public Integer getBuildVersion() {
		return extractIntFromVersion(BUILD_IDX);
	}

	private Integer extractIntFromVersion(int position) {
		try {
			// split takes a regular expression, so the dot is escaped; an unescaped dot would
			// match every character.
			String[] parts = version.split("\\.");
			// A missing part gives null, e.g. "1.2.3" at position 3, the fix pack.
			if (parts.length <= position) { // wrong format
				return null;
			}
			// A non-numeric part or a null version throws here; the catch below turns that into
			// null.
			return new Integer (parts[position]);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Compare this version information to the other given version information.
	 * @param otherVersion Other instance of version.
	 * @return result = -1 if this version is older than the otherVersion instance
	 *			result = 1 if this version is newer than the otherVersion instance
	 *			result = 0 if they are equal in all parts present in both versions
	 *			null if either version is null or an empty string, or a compared part is not a number
	 */ 
	public Integer compareVersion(VersionInfo otherVersion) {
		if (otherVersion == null) {
			return null;
		}
		if (this.version == null || this.version.isEmpty() || otherVersion.version == null ||
				otherVersion.version.isEmpty()) {
			return null;
		}
		// Only parts present in both versions are compared, so "1.2" and "1.2.5" compare as 0.
		int thisVersionLength = this.version.split("\\.").length;
		int otherVersionLength = otherVersion.version.split("\\.").length;
		int partsToTest = Math.min(thisVersionLength, otherVersionLength);
		for (int i=0; i<partsToTest; i++) {
			// Parts compare as integers, not text, so "1.10" is newer than "1.9". A part that is
			// not a number makes the versions not comparable.
			Integer thisPart = extractIntFromVersion(i);
			Integer otherPart = otherVersion.extractIntFromVersion(i);
			if (thisPart == null || otherPart == null) {
				return null;
			}
			if (thisPart < otherPart) {
				return -1;
			}
			if (thisPart > otherPart) {
				return 1;
			}
		}
		return 0;
	}
	@Override
	public String toString() {
		if (version == null) {
			return null;
		}
		if (!(version.contains(".")) || version.isEmpty()) {
			return version;
		}
		
		String[] parts= version.split("\\."); 
		if (parts.length == 5) {
			StringBuffer newversion=new StringBuffer(version.substring(0, version.lastIndexOf(".")));
			return newversion.toString();
		}else {
			return version;
		}
	}
}
