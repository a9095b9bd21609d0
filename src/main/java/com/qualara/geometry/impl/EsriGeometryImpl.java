package com.qualara.geometry.impl;

import com.qualara.geometry.GeometryAPI;

/**
 * The ESRI-based geometry service.
 */
public class EsriGeometryImpl implements GeometryAPI {
}
