package com.qualara.ae.localclient;

import com.qualara.utilities.io.IOUtils;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * MIME types by file extension, from the resource contenttype.properties beside this class.
 */
public class ContentTypeProps {

	private static final Properties types = new Properties();
	static {
		InputStream in = ContentTypeProps.class.getResourceAsStream("contenttype.properties");
		try {
			if (in != null) {
				types.load(in);
			}
		} catch (Exception e) {
			// no table: every extension gets the default
		} finally {
			IOUtils.close(in);
		}
	}

	private ContentTypeProps() {
	}

	/** The MIME type of the extension (any case), or defaultType for one not in the table. */
	public static String getContentType(String extension, String defaultType) {
		return types.getProperty(extension.toLowerCase(Locale.ENGLISH), defaultType);
	}
}
