/*
 * Sends HTTP requests through the inherited client. Every request gets a Cookie header built from
 * the shared default cookie string, and responses are unwrapped from gzip when the gzip flag is
 * on. The list-taking request adds the caller's headers first, then delegates to the
 * single-argument request. customizeInitialHttpParams supplies connection pool limits and timeouts
 * from HttpConstants.
 */
package org.cocos2dx.lib.linecocos.utils;

import java.util.List;

import jp.quatenex.android.commons.net.GzipHttpResponseHelper;
import jp.quatenex.android.commons.net.SimpleHttpClient;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.cocos2dx.lib.linecocos.http.HttpConstants;
import org.cocos2dx.lib.linecocos.http.LineCocosCookie;

public class CommonHttpClient extends SimpleHttpClient {

    public CommonHttpClient(String userAgent) {
        super(userAgent, true, false);
    }


    @Override
    public HttpResponse request(HttpUriRequest req, List<Header> headerList) throws Exception {

        // The default Cookie header is added once, inside request(req).
        if (headerList != null && !headerList.isEmpty()) {
            int size = headerList.size();
            for (int i = 0; i < size; i++) {
                req.addHeader(headerList.get(i));
            }
        }

        return request(req);
    }


    @Override
    public HttpResponse request(HttpUriRequest req) throws Exception {

        // addHeader appends rather than replaces. A caller-supplied Cookie header therefore ends
        // up alongside the default one instead of overriding it.
        addDefaultHeader(req);

        LogObjects.HTTP_LOG.debug(req.getURI());

        HttpResponse res = client.execute(req);
        
        if (useGzip) {
            res = GzipHttpResponseHelper.checkAndSetGzipEntity(res);
        }
        
        return res;
    }


    private void addDefaultHeader(HttpUriRequest req) {
        req.addHeader("Cookie", LineCocosCookie.getInstance().getDefaultCookieStr());
    }
    
    @Override
    protected HttpParams customizeInitialHttpParams(HttpParams params) {
        
        // The same MAX_CONNECTION_SIZE caps both the total number of pooled connections and the
        // connections per route, so one host can use the whole pool. DEFAULT_TIMEOUT serves both
        // as the wait for a pooled connection and as the socket read timeout.
        ConnManagerParams.setMaxTotalConnections(params, HttpConstants.MAX_CONNECTION_SIZE);
        final ConnPerRouteBean connPerRoute = new ConnPerRouteBean(HttpConstants.MAX_CONNECTION_SIZE);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        final long timeout = HttpConstants.DEFAULT_TIMEOUT;
        ConnManagerParams.setTimeout(params, timeout);
        
        HttpConnectionParams.setConnectionTimeout(params, HttpConstants.DEFAULT_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, HttpConstants.DEFAULT_TIMEOUT);
        
        return params;
    }
}
