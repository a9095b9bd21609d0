package com.qualara.ae.helpers.xml;

/**
 * XML text that could not be read.
 */
public class XmlException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XmlException(Throwable cause) {
		super(cause);
	}
}
