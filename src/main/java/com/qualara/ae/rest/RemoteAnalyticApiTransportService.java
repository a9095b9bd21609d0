package com.qualara.ae.rest;

/**
 * The transport of the remote analytic API. Registered by the REST framework; nothing in the
 * sources asks it for anything, so it carries no members.
 */
public interface RemoteAnalyticApiTransportService {
}
