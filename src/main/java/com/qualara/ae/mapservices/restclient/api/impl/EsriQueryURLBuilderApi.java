/*
 * Builds query URLs for the map service from the queryURL property of the ApiContext. The server
 * metadata request goes to the base URL with no trailing slash. Every layer request appends a
 * slash and the layer number, and query requests add a /query path with a URL-encoded where
 * clause. Each URL asks for pjson output and is logged at DEBUG before it is returned.
 */
package com.qualara.ae.mapservices.restclient.api.impl;

import com.qualara.ae.mapservices.restclient.api.ApiContext;
import com.qualara.ae.mapservices.restclient.api.QueryURLBuilderApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class EsriQueryURLBuilderApi implements QueryURLBuilderApi {

    private static final Logger log = Logger.getLogger(EsriQueryURLBuilderApi.class);

    private ApiContext apiContext = null;

    public EsriQueryURLBuilderApi(ApiContext apiContext) {
        this.apiContext = apiContext;
    }

    public String getServerMetaData() {
        StringBuilder sb = getUrlHost(false);
        sb.append("?").append("f").append("=").append("pjson");
        String url = sb.toString();
        if (log.isEnabledFor(Level.DEBUG))
            log.debug("Server MetaData:" + url);
        return url;
    }

    public String getLayerMetaData(int layer) {
        StringBuilder sb = getUrlHost(true);
        sb.append(layer).append("?").append("f").append("=").append("pjson");
        String url = sb.toString();
        if (log.isEnabledFor(Level.DEBUG))
            log.debug("Layer " + layer + ":" + url);
        return sb.toString();
    }

    public String getRecordCount(int layer) {
        StringBuilder sb = getUrlHost(true);
        // The where clause 1=1, encoded as 1%3D1, matches every feature, so the service returns
        // the layer's total count.
        sb.append(layer).append("/").append("query").append("?").append("where").append("=").append(encodeURLParam("1=1")).append("&")
                .append("returnCountOnly").append("=").append("true").append("&").append("f").append("=").append("pjson");
        String url = sb.toString();
        if (log.isEnabledFor(Level.DEBUG))
            log.debug("Layer " + layer + ":" + url);
        return sb.toString();
    }

    /**
     * Selects ids in the half-open range from start up to but not including start + length, with
     * all fields and geometry. For example, idName OBJECTID, start 5 and length 10 give
     * OBJECTID%3E%3D5+AND+OBJECTID%3C15. idName is appended without encoding.
     */
    public String getRecordJson(String idName, int layer, int start, int length) {
        StringBuilder sb = getUrlHost(true);
        sb.append(layer).append("/").append("query").append("?").append("where").append("=").append(idName)
                .append(encodeURLParam(">=")).append(start).append(encodeURLParam(" AND ")).append(idName).append(encodeURLParam("<"))
                .append(start + length).append("&").append("outFields").append("=").append("*").append("&").append("returnGeometry")
                .append("=").append("true").append("&").append("f").append("=").append("pjson");
        String url = sb.toString();
        if (log.isEnabledFor(Level.DEBUG))
            log.debug("Layer " + layer + ",start:" + start + ",length:" + length + ":" + url);
        return sb.toString();
    }

    public String getIds(int layer) {
        StringBuilder sb = getUrlHost(true);
        // Uses the same match-all clause as the count query, but returnIdsOnly asks for the id
        // list instead of a number.
        sb.append(layer).append("/").append("query").append("?").append("where").append("=").append(encodeURLParam("1=1")).append("&")
                .append("returnIdsOnly").append("=").append("true").append("&").append("f").append("=").append("pjson");
        String url = sb.toString();
        if (log.isEnabledFor(Level.DEBUG))
            log.debug("Layer " + layer + ":" + url);
        return sb.toString();
    }

    /**
     * Normalizes the trailing slash of queryURL. With slash true, a base abc becomes abc/. With
     * slash false, abc/ becomes abc. A base that already has the wanted form is copied unchanged.
     * The queryURL property must be set, because a null value fails on endsWith.
     */
    private StringBuilder getUrlHost(boolean slash) {
        StringBuilder sb = new StringBuilder();
        String url = this.apiContext.getProperties().getProperty("queryURL");
        if (slash && !url.endsWith("/")) {
            sb.append(url);
            sb.append("/");
        } else if (!slash && url.endsWith("/")) {
            sb.append(url.substring(0, url.length() - 1));
        } else {
            sb.append(url);
        }
        return sb;
    }

    private String encodeURLParam(String param) {
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return param;
        }
    }

}
