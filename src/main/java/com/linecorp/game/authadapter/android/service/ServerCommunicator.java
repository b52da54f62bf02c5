/*
 * Sends login-verify and merge requests to a configured server as asynchronous HTTP POSTs and
 * hands each reply back to a caller-supplied Listener. The server address and connection timeout
 * are set through the two-argument constructor or setServerInfo, and the timeout is passed on to
 * HttpClient's static setter. Each request URL is the server address followed by an API path
 * looked up in AuthAdapterConstants.apiPath. When a reply arrives, its body is read into a string
 * and wrapped in an HttpResData together with the headers and a timestamp. The Listener then
 * receives that data with the HTTP code, the exception and the caller's txid.
 */
package com.linecorp.game.authadapter.android.service;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.authadapter.android.http.HttpClient;
import com.linecorp.game.authadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.authadapter.android.http.domain.HttpResData;
import com.linecorp.game.authadapter.android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

/**
 * 서버와 데이터를 주고받는 모듈
 */
public class ServerCommunicator {
	private static final String TAG = ServerCommunicator.class.getName();
	/**
	 * Prefix that every API path is appended to by plain concatenation; it stays null until the
	 * two-argument constructor or setServerInfo assigns it.
	 */
	private String serverIP = null;
	/**
	 * Kept as the timeout whenever a zero or negative value is supplied.
	 */
	private int connectionTimeout = 15000;
	
	public ServerCommunicator(){}
	
	public ServerCommunicator(String serverIP, int connectionTimeout){
		this.serverIP = serverIP;
		// A non-positive timeout keeps 15000, and the resulting value is pushed to HttpClient at
		// once.
		if(connectionTimeout > 0) {
			this.connectionTimeout = connectionTimeout;
		}
		HttpClient.setConnectionTimeout(this.connectionTimeout);
	}
	
	/**
	 * 서버 IP 설정
	 */
	public void setServerInfo(String serverUrl, int connectionTimeout) {
		Log.d(TAG, " set serverUrl:" + serverUrl + ", connectionTimeout:" + connectionTimeout);
		this.serverIP = serverUrl;
		// Same rule as the constructor: a call with -1 after one with 20000 keeps 20000, and
		// HttpClient is still handed that value again.
		if(connectionTimeout > 0) {
			this.connectionTimeout = connectionTimeout;
		}
		HttpClient.setConnectionTimeout(this.connectionTimeout);
		Log.d(TAG, "end");
	}
	
	/**
	 * 서버에 로그인 검증 요청
	 */
	public void doLoginVerify(boolean enableHttps, String txid, HttpReqParams reqParams, Listener requestListener) {
		// Headers and entity are both required; without them no request is sent and the listener
		// gets code 131088 with null data and null error, called directly on the caller's thread.
		if(reqParams.getHeaders() == null || reqParams.getEntity() == null) {
			if(requestListener != null) {
				requestListener.onResultServer(txid, null, 131088, null);
			} else {
				Log.e(TAG, "You should register listener");
			}
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(this.serverIP).append(AuthAdapterConstants.apiPath.get("verify"));
		String urlString = sb.toString();
		Log.d(TAG, "doVerify. url:" + urlString);
		
		sendRequestAsyncPost(enableHttps, urlString, txid, reqParams.getParams(), reqParams.getHeaders(), reqParams.getEntity(), requestListener);
	}
	
	/**
	 * 서버에 merge 요청
	 */
	public void doMerge(boolean enableHttps, String txid, HttpReqParams reqParams, Listener requestListener) {
		if(reqParams.getHeaders() == null || reqParams.getEntity() == null) {
			if(requestListener != null) {
				requestListener.onResultServer(txid, null, 131088, null);
			} else {
				Log.e(TAG, "You should register listener");
			}
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		// Only the apiPath key differs from the verify request; the guard, the error code and the
		// POST sending are the same.
		sb.append(this.serverIP).append(AuthAdapterConstants.apiPath.get("merge"));
		String urlString = sb.toString();
		Log.d(TAG, "doMerge url:" + urlString);

		sendRequestAsyncPost(enableHttps, urlString, txid, reqParams.getParams(), reqParams.getHeaders(), reqParams.getEntity(), requestListener);
	}
	
	/**
	 * GET counterpart of the POST sender below, with no request body; its callback builds the
	 * result the same way.
	 */
	private void sendRequestAsyncGet(boolean enableHttps, String urlString, String txid, Map<String, String> params, Map<String, String> headers, Listener requestListener) {
		HttpClient.aSyncGet(enableHttps, urlString, txid, params, headers, new HttpClient.Response(){

			@Override
			public void onResponse(String txid, Map<String, List<String>> headerFields, InputStream inputStream, int responseCode, Exception error) {
				Log.d(TAG, "sendRequestAsyncGet onResponse txid:" + txid + ", code:" + responseCode + ", e:" + error);
				
				// The txid tested is the one HttpClient passes back; when it is null the listener
				// is never called and the reply is only logged.
				if(txid == null) {
					Log.e(TAG, "TransactionId should be existed in HTTP request!!!");
				} else if(requestListener != null) {
					if(inputStream == null) {
						Log.e(TAG, "InputStream is null!! code:" + responseCode + ", e:" + error);
						requestListener.onResultServer(txid, null, responseCode, error);
					} else {
						String response = convertStreamToString(inputStream);
						HttpResData resData = new HttpResData();
						if(headerFields == null) {
							Log.e(TAG, "headers is null!!");
							resData.setResHeaders(null);
						} else {
							resData.setResHeaders(headerFields);
						}
						resData.setResBody(response);
						resData.setResTime(System.currentTimeMillis());
						requestListener.onResultServer(txid, resData, responseCode, error);
					}
				} else {
					Log.e(TAG, "Listener should be registered !!!");
				}
			}
			
		});
	}
	
	
	private void sendRequestAsyncPost(boolean enableHttps, String urlString, String txid, Map<String, String> params, Map<String, String> headers, String entity, Listener requestListener){
		// The anonymous Response turns the raw stream into an HttpResData before the listener sees
		// it.
		HttpClient.aSyncPost(enableHttps, urlString, txid, params, headers, entity, new HttpClient.Response(){

			@Override
			public void onResponse(String txid, Map<String, List<String>> headerFields, InputStream inputStream, int responseCode, Exception error) {
				Log.d(TAG, "sendRequestAsyncPost onResponse txid:" + txid + ", code:" + responseCode + ", e:" + error);
				
				if(txid == null) {
					Log.e(TAG, "TransactionId should be existed in HTTP request!!!");
				} else if(requestListener != null) {
					// With no stream the listener receives null data but the original code and
					// exception, so listeners must check the data for null first.
					if(inputStream == null) {
						Log.e(TAG, "InputStream is null!! code:" + responseCode + ", e:" + error);
						requestListener.onResultServer(txid, null, responseCode, error);
					} else {
						// The whole body is read, and the stream closed, before the listener runs.
						String response = convertStreamToString(inputStream);
						HttpResData resData = new HttpResData();
						if(headerFields == null) {
							Log.e(TAG, "headers is null!!");
							resData.setResHeaders(null);
						} else {
							resData.setResHeaders(headerFields);
						}
						resData.setResBody(response);
						// The timestamp marks when the body finished reading, not when the request
						// was sent.
						resData.setResTime(System.currentTimeMillis());
						
						requestListener.onResultServer(txid, resData, responseCode, error);
					}
				} else {
					Log.e(TAG, "Listener should be registered !!!");
				}
			}
		});
	}

	private static String convertStreamToString(InputStream is) {
		Log.d(TAG, "is called.");
		// Returns null only for a null stream; an empty stream gives "".
		if(is == null) {
			Log.e(TAG, "InputStream is null.");
			return null;
		}
		
	    StringBuffer sb = new StringBuffer();
	    BufferedReader reader = null;
	    try {
	    	
	        reader = new BufferedReader(new InputStreamReader(is));
	        String line = null;
	        
	        // Each line gets a "\n" appended, so "a\r\nb" becomes "a\nb\n": line endings are
	        // normalised and a final newline is added.
	        while((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	        
	    } catch (IOException e) {
	    	// A read failure is only logged, and the text read up to that point is still returned.
	    	Log.e(TAG, e.toString(), e);
	    } finally {
	        try {
	            // The stream is closed whether or not reading succeeded, so it cannot be read
	            // again afterwards.
	            is.close();
	        } catch (IOException e) {
	        	Log.e(TAG, e.toString(), e);
	        }
	    }
	    
	    Log.d(TAG, "is finished.");
	    return sb.toString();
	}
	
	/**
	 * Callback for each request; httpResData is null whenever no response stream was available.
	 */
	public interface Listener {
		void onResultServer(String txid, HttpResData httpResData, int responseCode, Exception error);
	}
}
