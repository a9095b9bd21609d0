package com.qualara.ae.dataconverter;

/**
 * A value could not be converted to the storage asked for.
 */
public class ConverterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConverterException(String message) {
		super(message);
	}
}
