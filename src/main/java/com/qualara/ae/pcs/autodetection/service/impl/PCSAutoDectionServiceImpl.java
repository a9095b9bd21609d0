package com.qualara.ae.pcs.autodetection.service.impl;

import com.qualara.ae.pcs.autodetection.service.PCSAutoDectionService;

/**
 * The PCS auto-detection service the module registers.
 */
public class PCSAutoDectionServiceImpl implements PCSAutoDectionService {
}
