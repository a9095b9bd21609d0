package com.qualara.geometry;

/**
 * The geometry operations service (ESRI-based in this server). Map-reduce tasks register it before
 * the geospatial module boots; no operation of it is called in the sources.
 */
public interface GeometryAPI {
}
