package com.qualara.ae.esri.metastore.http;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

/**
 * The HTTP connection the calls of a query scope share.
 */
public class HttpCon {
    final HttpClient httpClient;

    public HttpCon() {
        this.httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());
    }
}
