/*
 * Writes a split and its configuration to a DataOutput, then reads both back from a DataInput as a
 * deserialization result.
 */
package com.qualara.ae.hcatalogcommon;

import java.io.DataInput;
import java.io.IOException;

public interface HCatalogInputSplitSerializer {

	void serialize(HCatalogInputSplitSerializationContext context) throws IOException;

	HCatalogInputSplitDeserializationResult deserialize(DataInput dataInput) throws IOException;
		
}
