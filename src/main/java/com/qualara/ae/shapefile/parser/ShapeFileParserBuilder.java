package com.qualara.ae.shapefile.parser;

/**
 * Service that makes a new shapefile parser on each call.
 */
public interface ShapeFileParserBuilder {
    ShapeFileParser build();
}
