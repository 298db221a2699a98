/*
 * Wraps the first X509TrustManager that the default TrustManagerFactory builds from the given
 * KeyStore, and passes every check and issuer query to it unchanged.
 */
package com.api.http.client;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the certificates of the KeyStore it is given, and no others.
 */
public class MyTrustManager implements X509TrustManager {

	private X509TrustManager mTrustManager;

	public MyTrustManager(KeyStore keyStore) throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		// The factory can return several managers; only the first X509 one is kept, and returning
		// at once stops a later one from replacing it.
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				mTrustManager = (X509TrustManager) tm;
				return;
			}
		}
		// Reached only when no X509TrustManager was found, so the field is never left null by a
		// constructor that returns.
		throw new GeneralSecurityException("No X509TrustManager for the trust store");
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		mTrustManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		mTrustManager.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return mTrustManager.getAcceptedIssuers();
	}
}
