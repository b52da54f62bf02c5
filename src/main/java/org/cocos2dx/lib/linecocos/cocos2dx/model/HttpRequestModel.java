/*
 * A mutable holder with no validation. Every field keeps Java's default (null, 0, false) until its
 * setter runs, so an unset methodType means GET and an unset timeout is 0.
 */
package org.cocos2dx.lib.linecocos.cocos2dx.model;

import java.util.Map;

/**
 * A request for HttpManager.execute: httpType 0 HTTP / 1 HTTPS, methodType 0 GET, 1 POST, 2 PUT,
 * else DELETE; timeout in milliseconds.
 */
public class HttpRequestModel {
	private String url;
	private int httpType;
	private int methodType;
	private boolean useCache;
	private boolean useServer;
	private long timeout;
	private Map<String, Object> params;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setHttpType(int httpType) {
		this.httpType = httpType;
	}

	public int getMethodType() {
		return methodType;
	}

	public void setMethodType(int methodType) {
		this.methodType = methodType;
	}

	public boolean isUseCache() {
		return useCache;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public boolean isUseServer() {
		return useServer;
	}

	public void setUseServer(boolean useServer) {
		this.useServer = useServer;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		// The map is stored as given, not copied, so later changes made by the caller show
		// through.
		this.params = params;
	}
}
