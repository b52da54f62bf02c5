/*
 * Sends an HTTP POST through the Apache HttpClient API and packs the outcome into an HttpResData,
 * whether the call succeeded or failed. httpCallWithPOST turns the request's header and parameter
 * maps into name-value lists and picks timeouts. requestHttpClient then builds a plain or HTTPS
 * client, gets the request from getHttpMethod, executes it and reads the body with
 * convertStreamToString. Any exception, including a non-200 status, is recorded in the result
 * rather than thrown. Each call builds its own client and shuts it down afterwards, so the lazily
 * created HTTPS socket factory is the only state kept between calls.
 */
package com.linecorp.game.guestlogin.android.http;

import com.linecorp.game.authadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.authadapter.android.http.domain.HttpResData;
import com.linecorp.game.authadapter.android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpManagerImpl implements HttpManager {
	private static final String TAG = HttpManagerImpl.class.getName();
	private static final String DEFAULT_CHARSET = "UTF-8";
	/**
	 * Defaults used only when the caller passes a timeout of 0: 10000 ms to connect, and a socket
	 * read timeout of twice that, 20000 ms.
	 */
	private static final int CONNECTION_TIMEOUT_MILLISEC = 10 * 1000; // 10
																	  // seconds
	private static final int SOCKET_TIMEOUT_MILLISEC = 2 * CONNECTION_TIMEOUT_MILLISEC; // 20
																						// seconds

	private enum Method {
		GET, POST, PUT, DELETE,
	};

	/**
	 * req must not be null because its maps are read directly. A null header or parameter map
	 * becomes a null list, which getHttpMethod skips. timeout is in seconds and applies to both
	 * the connect and read limits.
	 */
	@Override
	public HttpResData httpCallWithPOST( final String url, final boolean ssl, final int timeout,
										 final HttpReqParams req ) {
		Log.d( TAG, "is called. url:" + url + ", ssl:" + ssl + ", timeout:" + timeout );
		List<NameValuePair> headers = null;
		List<NameValuePair> params = null;

		Log.d( TAG, "headers:" + req.getHeaders() + ", params:" + req.getParams() );

		// An empty map yields an empty list, not null. getHttpMethod skips empty header lists but
		// still sets a form entity, with empty content, for an empty parameter list.
		if ( req.getHeaders() != null ) {
			headers = new ArrayList<NameValuePair>();
			for ( final Map.Entry<String, String> m : req.getHeaders().entrySet() ) {
				headers.add( new BasicNameValuePair( m.getKey(), m.getValue() ) );
			}
		}
		else {
			Log.d( TAG, "headers field is empty" );
		}

		if ( req.getParams() != null ) {
			params = new ArrayList<NameValuePair>();
			for ( final Map.Entry<String, String> m : req.getParams().entrySet() ) {
				params.add( new BasicNameValuePair( m.getKey(), m.getValue() ) );
			}
		}
		else {
			Log.d( TAG, "params field is empty" );
		}

		int iConnTimeOut;
		int iSocketTimeOut;
		// Example: timeout 0 gives 10000 ms and 20000 ms, while timeout 5 gives 5000 ms for both
		// limits.
		if ( timeout == 0 ) {
			iConnTimeOut = CONNECTION_TIMEOUT_MILLISEC;
			iSocketTimeOut = SOCKET_TIMEOUT_MILLISEC;
		}
		else {
			iConnTimeOut = timeout * 1000; // second to milisecond
			iSocketTimeOut = timeout * 1000; // second to milisecond
		}

		return requestHttpClient( url, Method.POST, headers, params, req.getEntity(), iConnTimeOut, iSocketTimeOut, ssl );
	}

	/**
	 * Reads the stream line by line and appends "\n" after each line, so "a\r\nb" becomes
	 * "a\nb\n". Decoding uses the platform's default charset. A null stream returns null. A read
	 * error is logged and the text read so far is returned. The stream is closed here in every
	 * case.
	 */
	private static String convertStreamToString( final InputStream is ) {
		Log.d( TAG, "is called." );
		String result = null;
		if ( is == null ) {
			Log.e( TAG, "InputStream is null." );
		}
		else {
			final StringBuffer sb = new StringBuffer();
			try {
				final BufferedReader reader = new BufferedReader( new InputStreamReader( is ) );
				String line;
				while ( ( line = reader.readLine() ) != null ) {
					sb.append( line + "\n" );
				}
			}
			catch ( final IOException e ) {
				Log.e( TAG, e.toString(), e );
			}
			finally {
				try {
					is.close();
				}
				catch ( final IOException e ) {
					Log.e( TAG, e.toString(), e );
				}
			}
			Log.d( TAG, "is finished." );
			result = sb.toString();
		}
		return result;
	}

	/**
	 * Always returns a filled HttpResData and never throws. On success resCode is 200 and resBody
	 * is the response text. On failure resBody holds the exception's toString() and resCode holds
	 * the status, or -1 if no response arrived.
	 */
	private static HttpResData requestHttpClient( final String url, final Method method,
			final List<NameValuePair> headerData, final List<NameValuePair> requestData, final String body,
			final int connectionTimeout, final int socketTimeout, final boolean ssl  ) {
		Log.d( TAG, "is called. url:" + url + ", method:" + method + ", headerData:" + headerData
					 + ", requestData:" + requestData + ", body:" + body + ", connectionTimeout:" + connectionTimeout
					 + ", socketTimeout:" + socketTimeout + ", ssl:" + ssl  );

		final HttpResData httpResData = new HttpResData();
		HttpClient httpClient = null;
		HttpRequestBase httpMethod = null;
		InputStream instream = null;

		try {
			// Stays -1 when the failure happens before a status line is read, for example on a
			// connect timeout or an unknown host.
			int statusCode = -1;

			try {
				if ( ssl ) {
					httpClient = getFixedSSLHttpClient( url, connectionTimeout, socketTimeout );
				}
				else {
					httpClient = getDefaultHttpClient( connectionTimeout, socketTimeout );
				}
				httpMethod = getHttpMethod( url, method, headerData, requestData, body );

				final HttpResponse response = httpClient.execute( httpMethod );

				statusCode = response.getStatusLine().getStatusCode();
				Log.d( TAG, "StatusCode:[" + statusCode + "]" );
				// Every status other than 200 counts as failure, including 201 and 204. A 404 ends
				// up as resCode 404 and resBody "org.apache.http.HttpException: 404" once it is
				// caught below.
				if ( statusCode != HttpStatus.SC_OK ) {
					throw new HttpException( String.valueOf( statusCode ) );
				}

				final HttpEntity resEntity = response.getEntity();
				instream = resEntity.getContent();

				final String result = convertStreamToString( instream );
				Log.d( TAG, "Result of convertion: [" + result + "]" );

				httpResData.setResCode( statusCode );
				httpResData.setResBody( result );
				httpResData.setResTime( System.currentTimeMillis() );
			}
			catch ( final Exception e ) {
				httpResData.setResCode( statusCode );
				httpResData.setResBody( e.toString() );
				httpResData.setResTime( System.currentTimeMillis() );
				Log.d( TAG, "Fail Status:[" + statusCode + "][" + e.toString() + "]" );
			}
		}
		finally {
			try {
				if ( instream != null ) {
					instream.close();
				}
				// Shutting down the connection manager releases the connection this call's client
				// opened, because the client is not reused.
				if ( httpClient != null ) {
					httpClient.getConnectionManager().shutdown();
				}
				Log.d( TAG, "End of HTTP CALL" );
			}
			catch ( final IOException e ) {
				Log.e( TAG, "Fail to close the objects", e );
			}
		}
		return httpResData;
	}

	/**
	 * The DefaultHttpClient uses its built-in scheme registry, so it accepts both http and https
	 * URLs with the given timeouts.
	 */
	private static HttpClient getDefaultHttpClient( final int connectionTimeout, final int socketTimeout ) {
		Log.d( TAG, "is called." );

		final HttpParams httpParams = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout( httpParams, connectionTimeout );
		HttpConnectionParams.setSoTimeout( httpParams, socketTimeout );

		final HttpClient httpClient = new DefaultHttpClient( httpParams );
		return httpClient;
	}

	/**
	 * Only POST copies headers, and PUT ignores headerData. GET and DELETE use the URL alone. The
	 * default branch would return null, but all four enum values are handled.
	 */
	private static HttpRequestBase getHttpMethod( final String url, final Method method,
												  final List<NameValuePair> headerData,
												  final List<NameValuePair> requestData,
												  final String body ) throws UnsupportedEncodingException {
		Log.d( TAG, "is called." );

		HttpRequestBase httpMethod = null;
		switch ( method ) {
		case GET:
			httpMethod = new HttpGet( url );
			break;
		case POST:
			httpMethod = new HttpPost( url );
			// Headers are added only when the list is non-empty. addHeader keeps duplicate names
			// as separate headers.
			if ( headerData != null && !headerData.isEmpty() ) {
				for ( final NameValuePair h : headerData ) {
					( ( HttpPost )httpMethod ).addHeader( h.getName(), h.getValue() );
				}
				Log.d( TAG, "addHeader finished." );
			}
			// Parameters are URL-encoded as UTF-8 into a form body.
			if ( requestData != null ) {
				( ( HttpPost )httpMethod ).setEntity( new UrlEncodedFormEntity( requestData, DEFAULT_CHARSET ) );
				Log.d( TAG, "requestData is set. setEntity()" );
			}
			// The request holds one entity, so when both parameters and a body are given, this
			// string entity replaces the form entity set just above.
			if ( body != null ) {
				( ( HttpPost )httpMethod ).setEntity( new StringEntity( body, DEFAULT_CHARSET ) );
				Log.d( TAG, "body is set. setEntity()" );
			}
			break;
		case PUT:
			httpMethod = new HttpPut( url );
			if ( requestData != null ) {
				( ( HttpPut )httpMethod ).setEntity( new UrlEncodedFormEntity( requestData, DEFAULT_CHARSET ) );
			}
			if ( body != null ) {
				( ( HttpPut )httpMethod ).setEntity( new StringEntity( body, DEFAULT_CHARSET ) );
			}
			break;
		case DELETE:
			httpMethod = new HttpDelete( url );
			break;
		default:
			break;
		}

		Log.d( TAG, "is finished." );
		return httpMethod;
	}

	/**
	 * Registers only the https scheme, so an http URL finds no scheme and execute fails, which
	 * requestHttpClient records as a failure. SingleClientConnManager manages one connection for
	 * this client.
	 */
	private static HttpClient getFixedSSLHttpClient( final String url, final int connectionTimeout,
													 final int socketTimeout ) throws Exception {

		Log.d( TAG, "is called." );

		final HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout( httpParams, connectionTimeout );
		HttpConnectionParams.setSoTimeout( httpParams, socketTimeout );

		// Set the specified port and the new factory to the SchemeRegistry

		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Port 443 is used when the URL names no port.
		final Scheme httpsScheme = new Scheme( "https", FixedSSLSocketFactory.getInstance(), 443 );
		schemeRegistry.register( httpsScheme );

		final ClientConnectionManager cm = new SingleClientConnManager( httpParams, schemeRegistry );

		final HttpClient httpClient = new DefaultHttpClient( cm, httpParams );

		return httpClient;
	}

	/**
	 * Passes every socket operation to the library's default SSLSocketFactory. The one exception
	 * is layered socket creation, which first rewrites the connected socket's address host name to
	 * the requested host.
	 */
	private static class FixedSSLSocketFactory implements LayeredSocketFactory {

		private static volatile FixedSSLSocketFactory singleton;
		protected final SSLSocketFactory delegate = SSLSocketFactory.getSocketFactory();

		/**
		 * Created on first use and shared by all HTTPS clients afterwards. The delegate is fetched
		 * once, when the instance is built.
		 */
		public static FixedSSLSocketFactory getInstance() {
			if ( singleton == null ) {
				singleton = new FixedSSLSocketFactory();
			}
			return singleton;
		}

		@Override
		public Socket createSocket() throws IOException {
			return delegate.createSocket();
		}

		@Override
		public Socket connectSocket( final Socket sock, final String host, final int port,
									 final InetAddress localAddress, final int localPort, final HttpParams params )
												throws IOException, UnknownHostException,
												ConnectTimeoutException {
			return delegate.connectSocket( sock, host, port, localAddress, localPort, params );
		}

		@Override
		public boolean isSecure( final Socket sock ) throws IllegalArgumentException {
			return delegate.isSecure( sock );
		}

		@Override
		public Socket createSocket( final Socket socket, final String host, final int port, final boolean autoClose )
												throws IOException, UnknownHostException {
			// The host name is written before the delegate wraps the socket, so the delegate sees
			// an InetAddress that reports the requested host.
			injectHostname( socket, host );
			return delegate.createSocket( socket, host, port, autoClose );
		}

		// Overwrites the address's host name so the layered socket is created for the requested host
		protected void injectHostname( final Socket socket, final String host ) {
			// Writes the private hostName field of InetAddress through reflection. Any failure,
			// such as a missing field or denied access, is ignored, and socket creation goes on
			// with the address unchanged.
			try {
				final Field field = InetAddress.class.getDeclaredField( "hostName" );
				field.setAccessible( true );
				field.set( socket.getInetAddress(), host );
			}
			catch ( final Exception ignored ) {
			}
		}
	}
}
