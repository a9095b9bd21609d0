/*
 * Computes the input splits for the table read that a context describes.
 */
package com.qualara.ae.hcatalogcommon;

import java.io.IOException;

public interface HCatalogInputSplitProvider {

	HCatalogInputSplitsResult getInputSplits(HCatalogInputSplitProviderContext context) throws IOException;
	
}
