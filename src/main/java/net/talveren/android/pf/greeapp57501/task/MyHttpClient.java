/*
 * Apache HTTP client that builds a connection manager for use from several threads, with plain
 * sockets on port 80 and the default TLS socket factory on 443.
 */
package net.talveren.android.pf.greeapp57501.task;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * HTTPS 通信用クライアント (ログイン、クエスト終了)
 */
public class MyHttpClient extends DefaultHttpClient {

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The parameters come from DefaultHttpClient; the registry maps each scheme to its socket
		// factory and port.
		return new ThreadSafeClientConnManager(getParams(), registry);
	}
}
