package com.qualara.ae.websocket.messaging;

import com.qualara.ae.rest.RemoteAnalyticApiTransportService;

/**
 * The registered transport of the remote analytic API (no members: see the interface).
 */
public class RemoteAnalyticApiTransportServiceImpl implements RemoteAnalyticApiTransportService {
}
