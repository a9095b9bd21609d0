package com.qualara.ae.pcs.autodetection.service;

/**
 * The PCS auto-detection service, registered by its module. No caller asks it for anything yet.
 */
public interface PCSAutoDectionService {
}
