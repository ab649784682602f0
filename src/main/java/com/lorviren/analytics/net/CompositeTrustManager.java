/*
 * Combines two X.509 trust checks so that a certificate chain is accepted if either one accepts
 * it: one check uses the platform's default trust source, and the other uses an app-supplied key
 * store. The constructor builds both through TrustManagerFactory with the default algorithm and
 * merges their accepted issuers into one array. Each check tries the custom manager first and
 * falls back to the system manager on CertificateException. When no key store is passed in, the
 * custom store comes from the TrustStoreManager singleton, so its context and password should be
 * set before construction.
 */
package com.lorviren.analytics.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.lorviren.log.Logger;

public final class CompositeTrustManager implements X509TrustManager {
	/**
	 * build-in system trust manager
	 */
	private X509TrustManager systemTrustManager = null;
	
	/**
	 * my trust manager,it is based trust-store
	 */
	private X509TrustManager customTrustManager = null;
	
	/**
	 * combine accepted certs
	 */
	private X509Certificate[] acceptedIssuers = null;
	
	public CompositeTrustManager(KeyStore keyStore) {
		try {
			// use null ,so system trust-store could use.
			this.systemTrustManager = createTrustManager(null);
			if (this.systemTrustManager == null) {
				throw new IllegalStateException("Could't find X509TrustManager");
			}
			
			// If TrustStoreManager yields null, init falls back to the default source, and both
			// managers then trust the same certificates.
			this.customTrustManager = keyStore != null ? createTrustManager(keyStore) : createCustomTrustManager();
			if (this.systemTrustManager == null) {
				throw new IllegalStateException("Could't find X509TrustManager");
			}
			
			// System issuers come first, then custom ones; duplicates are kept, so a certificate
			// present in both stores appears twice.
			List<X509Certificate> allIssuers = new ArrayList<X509Certificate>();
			for (X509Certificate issuer : systemTrustManager.getAcceptedIssuers()) {
				allIssuers.add(issuer);
			}
			for (X509Certificate issuer : customTrustManager.getAcceptedIssuers()) {
				allIssuers.add(issuer);
			}
			
			acceptedIssuers = allIssuers.toArray(new X509Certificate[allIssuers.size()]);
			
		} catch (GeneralSecurityException e) {
			// Checked security failures from factory lookup or init are rethrown unchecked, so
			// callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns the first X509TrustManager in factory order, or null if the factory offers none.
	 */
	private static X509TrustManager findX509TrustManager(TrustManagerFactory factory) {
	    TrustManager tms[] = factory.getTrustManagers();
	    for (int i = 0; i < tms.length; i++) {
	        if (tms[i] instanceof X509TrustManager) {
	            return (X509TrustManager) tms[i];
	        }
	    }
	    return null;
	}
	
	private static X509TrustManager createCustomTrustManager() throws GeneralSecurityException {
		KeyStore trustStore = TrustStoreManager.getInstance().getTrustStore();
		
	    TrustManagerFactory factory;
		factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(trustStore);
		
		X509TrustManager trustManager = findX509TrustManager(factory);
		
		if (trustManager == null) {
			throw new IllegalStateException("Could't find X509TrustManager");
		}
		
		return trustManager;
	}
	
	private static X509TrustManager createTrustManager(KeyStore trustStore) throws GeneralSecurityException {
		TrustManagerFactory factory;
		factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(trustStore);
		
		X509TrustManager trustManager = findX509TrustManager(factory);
		
		if (trustManager == null) {
			throw new IllegalStateException("Could't find X509TrustManager");
		}
		
		return trustManager;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			// Any CertificateException from the custom store is discarded and the chain is
			// rechecked against system trust, so callers only ever see the system manager's
			// exception.
			customTrustManager.checkClientTrusted(chain, authType);
		} catch (CertificateException e) {
			systemTrustManager.checkClientTrusted(chain, authType);
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			customTrustManager.checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			// The warning is reached only when the custom store rejected the chain and the system
			// store accepted it; if the system check throws, nothing is logged.
			systemTrustManager.checkServerTrusted(chain, authType);
			Logger.warn("ssl:", "self sign failed");
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Returns the array built once in the constructor, not a copy.
		return acceptedIssuers;
	}
	
}
