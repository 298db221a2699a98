/*
 * Hands out TLS sockets from the given SSLContext and checks each one's host name with the given
 * verifier before returning it, either after connectSocket() connects a socket from createSocket()
 * or after TLS is layered over an already connected socket.
 */
package com.api.http.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The socket factory of the "https" scheme: sockets from the given SSLContext, whose host names
 * the given verifier checks.
 */
public class MySSLSocketFactory implements LayeredSocketFactory {

	private final SSLContext mSslContext;

	private final X509HostnameVerifier mHostnameVerifier;

	public MySSLSocketFactory(SSLContext sslContext, X509HostnameVerifier hostnameVerifier) {
		mSslContext = sslContext;
		mHostnameVerifier = hostnameVerifier;
	}

	public Socket createSocket() throws IOException {
		return mSslContext.getSocketFactory().createSocket();
	}

	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		SSLSocket sslSocket = (SSLSocket) (sock != null ? sock : createSocket());
		if (localAddress != null || localPort > 0) {
			// Math.max turns a negative localPort into 0, any free port; binding happens only if
			// an address or a positive port is given.
			sslSocket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
		}
		// Both timeouts come from the params; 0 means no limit.
		sslSocket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		// A host name mismatch throws IOException here, so the socket is not returned.
		mHostnameVerifier.verify(host, sslSocket);
		return sslSocket;
	}

	public boolean isSecure(Socket sock) {
		return sock instanceof SSLSocket;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		mHostnameVerifier.verify(host, sslSocket);
		return sslSocket;
	}
}
