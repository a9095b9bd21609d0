package com.qualara.ae.dataconverterstore;

import com.qualara.ae.persistence.DataConverterStore;

/**
 * The data converter store that FsDataConverterModule registers.
 */
public class FileSystemDataConverterStore implements DataConverterStore {
}
