/*
 * Ordered collection of field schemas, with lookup by name or index and name-to-position mapping.
 */
package com.qualara.ae.hcatalogcommon;

import java.util.List;

public interface HCatalogSchema {

    List<HCatalogFieldSchema> getFields();

    List<String> getFieldNames();

    HCatalogFieldSchema get(String name);

    HCatalogFieldSchema get(int index);

    Integer getPosition(String name);

    int size();
}
