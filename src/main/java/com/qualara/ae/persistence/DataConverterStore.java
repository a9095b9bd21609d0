package com.qualara.ae.persistence;

/**
 * The store of data converters, registered by the data converter store module. No caller asks it for
 * anything yet.
 */
public interface DataConverterStore {
}
