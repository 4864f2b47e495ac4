/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android 6 removed and no package serves:
 * an HttpClient on httpclient's DefaultHttpClient with a pooled connection manager, as Android's
 * had, and the members the app calls.
 */
package android.net.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

	/**
	 * Unlike Android's, this sets no 60-second timeouts and follows redirects.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		return new ThreadSafeClientConnManager(getParams(), super.createClientConnectionManager().getSchemeRegistry());
	}

	public void close() {
		getConnectionManager().shutdown();
	}
}
