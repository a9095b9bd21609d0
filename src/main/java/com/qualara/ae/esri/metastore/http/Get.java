/*
 * Sends one HTTP GET with commons-httpclient, using the client held in the current QueryScope, and
 * returns the result as an HttpResp. Before sending, it can add a query string and URL-encoded
 * request headers. Status 200 or 201 returns the body and response headers. Other statuses throw,
 * unless the error body is non-empty and the reply is marked as UTF-8 JSON. HttpException and
 * IOException are wrapped in LocException, and the GetMethod field holds the request only while
 * apply runs.
 */
package com.qualara.ae.esri.metastore.http;

import com.qualara.ae.esri.metastore.i18n.Messages;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;

public class Get implements Call {
    private String uri;
    private String params;
    /**
     * The constructor fills this map with a copy of the caller's entries, so later changes to the
     * caller's map are not seen here.
     */
    private Map<String,String> header = new HashMap<String,String>();
    
    private GetMethod getMethod = null;
    
    /**
     * header must not be null, because putAll(null) throws NullPointerException. params may be
     * null, which means no query string.
     */
    public Get(String uri, Map<String,String> header, String params) {
        super();
        this.uri = uri;
        this.params = params;
        this.header.putAll(header);
    } 
    
    public Get(String uri) {
        this(uri, new HashMap(), null);
    }
    
    public Get(String uri, Map<String,String> header) {
        this(uri, header, null);
    }
    
    public Get(String uri, String params) {
        this(uri, new HashMap(), params);
    }

    @Override
    public HttpResp apply() throws LocException  {
        try {
            // The cast assumes the current query scope holds an HttpCon; any other value throws
            // ClassCastException, which is not wrapped.
            HttpCon httpCon = (HttpCon)QueryScope.get().getValue();
            
            // The query goes on a copy, so a second apply (a retry) sends the same URI.
            String uri = this.uri;
            // params is appended verbatim, without encoding. With params "f=json", "/rest/x?"
            // becomes "/rest/x?f=json" and "/rest/x" becomes "/rest/x?f=json".
            if(this.params != null) {
                if(uri.endsWith("?"))
                    uri = uri + this.params;
                else
                    uri = uri + "?" + this.params;
            }
            
            getMethod = new GetMethod(uri);
            if(!this.header.isEmpty()) {
                setHeaders(getMethod, this.header);
            }
            int status = httpCon.httpClient.executeMethod(getMethod); 
            // Only 200 and 201 count as success; for example, 204 or 304 take the error branch.
            if(status == 200 || status == 201)
                return new HttpResp(getMethod.getStatusCode(), getMethod.getResponseBody(), 
                        extractHeaders(getMethod.getResponseHeaders()));
            else {
                Map<String,String> extractHeaders = extractHeaders(getMethod.getResponseHeaders());
                String msg = getMethod.getResponseBodyAsString();
                // An empty error body gives a message built from the status, such as "Http get
                // request error : 500", which is then wrapped as an HTTP exception.
                if(msg == null || msg.length() == 0) {
                    msg = "Http get request error : " + status;
                    throw new HttpException(msg);
                } else { 
                    // JSON error bodies are handed back to the caller instead of failing
                    String contentType = extractHeaders.get("Content-Type");
                    // The header value must equal this string exactly, apart from case. Plain
                    // "application/json" without the charset still throws.
                    if("application/json; charset=utf-8".equalsIgnoreCase(contentType))
                        return new HttpResp(getMethod.getStatusCode(), getMethod.getResponseBody(), 
                                 extractHeaders);
                    else
                        throw new HttpException(msg);
                }
            }
        } catch (HttpException e ) {
            throw new LocException(new LocMsg(Messages.OCCUR_HTTP_EXCEPTION,
                    new Object[] { e }));
        } catch (IOException e) {
            throw new LocException(new LocMsg(Messages.OCCUR_IO_EXCEPTION,
                    new Object[] { e }));
        } finally {
            // The connection is released on every exit path, including exceptions, and the field
            // is cleared so no finished request is left in it.
            if (getMethod != null) {
                getMethod.releaseConnection();
                getMethod = null;
            }
        }
    }
    
    /**
     * A null array gives a null map. If a header name is repeated, the last value wins.
     */
    private Map<String,String> extractHeaders(Header[] headers) {
        
        if(headers == null)
            return null;
        Map<String,String> respHeader = new HashMap<String,String>();
        for(Header header : headers) {
            respHeader.put(header.getName(), header.getValue());
        }
        return respHeader;
    }
    
    private void setHeaders(HttpMethod method, Map<String,String> header) {
        for(Map.Entry<String, String> item : header.entrySet()) {
            String headerValue = item.getValue();
            if(headerValue != null) { 
                try {
                    // Values are form-encoded, so "a b" is sent as "a+b". Null values are added
                    // unchanged.
                    headerValue = URLEncoder.encode(headerValue, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    //ignore
                }
            }
            method.addRequestHeader(item.getKey(), headerValue);
        }
    }

}
