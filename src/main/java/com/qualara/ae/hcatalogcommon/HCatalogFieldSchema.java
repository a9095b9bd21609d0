/*
 * Describes one schema column: its name, type and category. For complex types it also gives the
 * nested struct schema, the array element schema, or the map key type and value schema.
 */
package com.qualara.ae.hcatalogcommon;

public interface HCatalogFieldSchema {

    enum Type {
        BOOLEAN, TINYINT, SMALLINT, INT, BIGINT, FLOAT, DOUBLE, DECIMAL, STRING, CHAR, VARCHAR, BINARY, DATE, TIMESTAMP, ARRAY, MAP, STRUCT
    }

    enum Category {
        PRIMITIVE, ARRAY, MAP, STRUCT
    }

    Type getType();

    Category getCategory();

    HCatalogSchema getStructSubSchema();

    HCatalogSchema getArrayElementSchema();

    Type getMapKeyType();

    HCatalogSchema getMapValueSchema();

    boolean isComplex();

    String getName();
}
