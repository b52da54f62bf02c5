/*
 * Builds Apache HttpClient GET, POST, PUT and DELETE requests. Each request gets headers merged
 * from a shared default list plus per-call headers, and a protocol version of HTTP/1.1. POST and
 * PUT bodies come from one of three places: a caller's entity, a UTF-8 form built from shared
 * default parameters plus per-call ones, or a multipart body assembled by hand around a time-based
 * boundary. The default header and parameter lists are static and shared by every caller. Each
 * request copies them when it is built, so later changes to the defaults do not touch requests
 * already made.
 */
package org.cocos2dx.lib.linecocos.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.cocos2dx.lib.linecocos.utils.FileUtils;

/**
 * データ通信のためのHttpRequestを生成するクラス(GET/POST/PUT/DELETE)
 * HTTPヘッダー・パラメータ設定、POSTのファイルデータ設定など個別で対応できるようにしている。
 */
public class HttpRequestFactory {

    /**
     * Initial capacity in bytes of the multipart body buffer; ByteArrayOutputStream grows beyond
     * it when the form data and file are larger.
     */
    private static final int BUFFER_SIZE = 128 * 1024;

    /**
     * CRLR holds a CRLF pair, the line break that multipart headers and boundary lines are
     * separated by.
     */
    private static final String CRLR = "\r\n";
    /**
     * Boundary lines are "--" plus MULTIPART_BOUNDARY. The closing line in POST_FACE adds a second
     * "--" after the boundary, which marks the end of the body.
     */
    private static final String DOUBLE_HYPHEN = "--";
    /** multipartのboundary情報を定義。 */
    private static final String MULTIPART_BOUNDARY = String.valueOf(System.currentTimeMillis());

    /** ファイル送信用のPOST設定データ 。 */
    public static final byte[] PRE_FACE = new StringBuilder(64)
            .append(CRLR)
            .append(DOUBLE_HYPHEN)
            .append(MULTIPART_BOUNDARY)
            .append(CRLR)
            .toString().getBytes();

    /** ファイル送信用のPOST設定データ */
    public static final byte[] POST_FACE = new StringBuilder(64)
            .append(CRLR)
            .append(DOUBLE_HYPHEN)
            .append(MULTIPART_BOUNDARY)
            .append(DOUBLE_HYPHEN)
            .append(CRLR)
            .toString().getBytes();

    /** リクエストのデフォルトヘッダー情報 */
    private static ArrayList<Header> defaultHeaders = new ArrayList<Header>();

    /** POST/PUTリクエストのデフォルトのパラメータ */
    private static ArrayList<BasicNameValuePair> defaultParams = new ArrayList<BasicNameValuePair>();

    /** 通信毎使うヘッダー初期化 */
    static {
        // 最初からヘッダー生成
        defaultHeaders.add(new BasicHeader("App-Version", LineCocosCookie.getInstance().getAppVersionString()));
    }

    // -------------------------------------------------------------------------------
    // HTTP GET(REQUEST)設定生成関数
    // -------------------------------------------------------------------------------

    /**
     * GETリクエストを生成する
     * @param url
     * @param header
     * @return
     */
    public static HttpGet createHttpGetSingleHeader(String url, Header header) {

        // Wraps the single header in a list so the list-based overload does the merging with the
        // default headers.
        List<Header> headers = new ArrayList<Header>();
        headers.add(header);
        return createHttpGet(url, headers);
    }

    /**
     * GETリクエストを生成する
     * @param url
     * @param headers
     * @return
     */
    public static HttpGet createHttpGet(String url, List<Header> headers) {
        HttpGet request = new HttpGet(url);

        // Default headers go on first, then the caller's headers; setHeders also resets the
        // request params to HTTP/1.1.
        setHeders(request, headers);
        return request;
    }

    /**
     * パラメータをクエリ文字列として付加したGETリクエストを生成する
     * @param url
     * @param headers
     * @param params
     * @return
     */
    public static HttpGet createHttpGet(String url, List<Header> headers, List<NameValuePair> params) {

        // A null params list leaves the URL unchanged; an empty list still appends "?". Example:
        // "/a" with [x=1] becomes "/a?x=1", "/a?" with [x=1] becomes "/a?x=1" with no second "?",
        // and "/a?y=2" with [x=1] becomes "/a?y=2&x=1".
        if (params != null) {
            if (!url.endsWith("?")) {
                url += url.contains("?") ? "&" : "?";
            }
            // format joins URL-encoded name=value pairs with "&" using UTF-8, so [x=1, y=2] gives
            // "x=1&y=2".
            String paramString = URLEncodedUtils.format(params, "UTF-8");
            url += paramString;
        }

        HttpGet request = new HttpGet(url);
        // add header
        setHeders(request, headers);
        return request;
    }

    /**
     * POSTリクエストを生成する
     * @param url
     * @param headers
     * @param entity
     * @return
     */
    public static HttpPost createHttpPost(String url, List<Header> headers, HttpEntity entity) {
        HttpPost request = new HttpPost(url);

        setHeders(request, headers);

        // A null entity leaves the POST without a body.
        if (entity != null) {
            request.setEntity(entity);
        }
        return request;
    }

    /**
     * POSTリクエストを生成する
     * @param url
     * @param headers
     * @return
     */
    public static HttpPost createHttpPost(String url, List<Header> headers) {
        HttpPost request = new HttpPost(url);

        setHeders(request, headers);

        return request;
    }

    /**
     * PUTリクエストを生成する
     * @param url
     * @param headers
     * @param entity
     * @return
     */
    public static HttpPut createHttpPut(String url, List<Header> headers, HttpEntity entity) {
        HttpPut request = new HttpPut(url);

        setHeders(request, headers);

        // The entity is set exactly as given, with no null check, unlike the POST variant.
        request.setEntity(entity);

        return request;
    }

    /**
     * PUTリクエストを生成する
     * @param url
     * @param headers
     * @return
     */
    public static HttpPut createHttpPut(String url, List<Header> headers) {

        HttpPut request = new HttpPut(url);

        setHeders(request, headers);

        return request;
    }

    /**
     * POSTリクエストを生成する
     * @param url
     * @param headers
     * @param params
     * @return
     */
    public static HttpPost createHttpPost(String url,List<Header> headers, List<BasicNameValuePair> params) {
        HttpPost request = new HttpPost(url);

        setHeders(request, headers);

        try {
            // Default parameters come first, then the caller's. Duplicate names are all sent, so
            // defaults [a=1] plus params [b=2] give the body "a=1&b=2".
            ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>(defaultParams);
            if (params != null) {
                postParams.addAll(params);
            }
            HttpEntity entity = new UrlEncodedFormEntity(postParams, "UTF-8");
            request.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            // If the charset is rejected, the trace is printed and the request is returned with no
            // body.
            e.printStackTrace();
        }
        return request;
    }

    /**
     * PUTリクエストを生成する
     * @param url
     * @param headers
     * @param params
     * @return
     */
    public static HttpPut createHttpPut(String url,List<Header> headers, ArrayList<BasicNameValuePair> params) {
        HttpPut request = new HttpPut(url);

        setHeders(request, headers);

        try {
            // Same merge as the form POST: the defaults first, then the caller's parameters.
            ArrayList<BasicNameValuePair> putParams = new ArrayList<BasicNameValuePair>(defaultParams);
            if (params != null) {
                putParams.addAll(params);
            }
            HttpEntity entity = new UrlEncodedFormEntity(putParams, "UTF-8");
            request.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * マルチパートフォームデータ形式のPOSTリクエストを生成する
     * @param url
     * @param headers
     * @param additionalData
     * @param fileName サーバーに送信するファイル名
     * @param fileStream
     * @return
     * @throws IOException
     */
    public static HttpPost createHttpPostForMultipartFormData(String url, List<Header> headers,
            HashMap<String, String> additionalData, String fileName, InputStream fileStream) throws IOException {
        HttpPost request = new HttpPost(url);

        // Set before setHeders, which uses addHeader. A Content-type among the default or caller
        // headers is therefore added beside this one rather than replacing it.
        request.setHeader(new BasicHeader("Content-type", "multipart/form-data; boundary=" + MULTIPART_BOUNDARY));
        // 個別のヘッダー、dao固有ヘッダー設定
        setHeders(request, headers);
        // set parameters.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);
        // Each map entry becomes one part: a boundary line, a Content-Disposition naming the key,
        // a blank line, then the value. For key "id" and value "7" this writes CRLF, "--" plus the
        // boundary, CRLF, Content-Disposition: form-data; name="id", CRLF, CRLF, then 7. HashMap
        // iteration gives the parts no fixed order.
        if (additionalData != null) {
            Iterator<String> keys = additionalData.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = additionalData.get(key);
                baos.write(PRE_FACE);
                // getBytes with no argument encodes the keys and values in the platform default
                // charset.
                byte[] content = new StringBuffer(100)
                        .append("Content-Disposition: form-data; name=\"")
                        .append(key)
                        .append('"')
                        .append(CRLR)
                        .append(CRLR)
                        .append(value)
                        .toString().getBytes();
                baos.write(content);
            }
        }
        // write file data.
        baos.write(PRE_FACE);
        // The file part is always named "file" and always labelled image/jpeg, whatever fileName
        // holds.
        byte[] preFace = new StringBuilder(200)
                .append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                .append(fileName)
                .append('"')
                .append(CRLR)
                .append("Content-Type: image/jpeg")
                .append(CRLR)
                .append(CRLR)
                .toString().getBytes();
        baos.write(preFace);

        // The whole stream is copied into memory before the entity is made. The body size is the
        // file size plus the boundary and header bytes.
        FileUtils.copy(fileStream, baos);
        // Closes the body with the final boundary; without it the last part has no end marker.
        baos.write(POST_FACE);
        ByteArrayEntity entity = new ByteArrayEntity(baos.toByteArray());
        request.setEntity(entity);

        return request;
    }

    /** DELETEリクエストを生成する */
    public static HttpDelete createHttpDelete(String url, List<Header> headers) {
        HttpDelete request = new HttpDelete(url);

        setHeders(request, headers);
        return request;
    }

    /**
     * DELETEリクエストを生成する
     * @param url
     * @param headers
     * @param params
     * @return
     */
    public static HttpDelete createHttpDelete(String url, List<Header> headers, BasicHttpParams params) {

        HttpDelete request = new HttpDelete(url);

        setHeders(request, headers);

        // This must run after setHeders, which replaces the request params with a fresh HTTP/1.1
        // set. These caller params then replace that set in turn, so the HTTP/1.1 setting is
        // dropped unless params carries it.
        request.setParams(params);
        return request;
    }

    /**
     * Replaces the defaults instead of extending them. The App-Version header added at class load
     * is lost unless the new list includes it, and null leaves no default headers.
     */
    public static void setDefaultHeaders(List<Header> headers) {
        defaultHeaders.clear();

        if (headers != null) {
            defaultHeaders.addAll(headers);
        }
    }

    /**
     * Replaces the parameters placed ahead of every form POST/PUT body; null leaves none.
     */
    public static void setDefaultParams(List<BasicNameValuePair> params) {
        defaultParams.clear();

        if (params != null) {
            defaultParams.addAll(params);
        }
    }

    /**
     * requestにheaderをセット
     * @param request
     * @param headers
     */
    private static void setHeders(HttpRequestBase request, List<Header> headers) {
        // デフォルトヘッダー設定
        ArrayList<Header> requestHeaders = new ArrayList<Header>(defaultHeaders);
        // 個別のヘッダー、dao固有ヘッダー設定
        if (headers != null && headers.size() > 0) {
            // Headers are added, not set, so a name present both in the defaults and in the
            // per-call list is sent twice.
            requestHeaders.addAll(headers);
        }
        // Header Set
        Iterator<Header> iter = requestHeaders.iterator();
        while (iter.hasNext()) {
            request.addHeader(iter.next());
        }

        // A new params object is made on every call, replacing any params already on the request.
        HttpParams httpParams = new BasicHttpParams();
        httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        request.setParams(httpParams);
    }
}
