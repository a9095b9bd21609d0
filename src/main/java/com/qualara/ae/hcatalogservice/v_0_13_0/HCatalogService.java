package com.qualara.ae.hcatalogservice.v_0_13_0;

/**
 * HCatalog helpers for this Hive version: the HCatalog mapreduce and data transfer API it offers
 * are those of Hive 1.2, so the Hive 1.2 helpers serve it.
 */
public class HCatalogService extends com.qualara.ae.hcatalogservice.v_1_2_0.HCatalogService {
}
