/*
 * Hands out the HttpClient library's default SSLSocketFactory for https connections.
 */
package cn.pp.creditpayment.util;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * https连接所用的SocketFactory
 */
public class SslSocketFactoryProvider {
	public static SSLSocketFactory getSocketFactory() {
		return SSLSocketFactory.getSocketFactory();
	}
}
