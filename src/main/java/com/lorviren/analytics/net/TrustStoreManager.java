/*
 * Lazily creates one shared instance that loads a BKS key store from the app's assets, using a
 * context and a password set beforehand. getTrustStore returns null until a password is set. A new
 * store is read from the asset on every call. Loading needs a context; any exception during
 * creation or loading is logged rather than thrown.
 */
package com.lorviren.analytics.net;

import android.content.Context;

import java.security.KeyStore;

import com.lorviren.log.Logger;

public final class TrustStoreManager {
	private static TrustStoreManager instance = null;
	
	private Context context = null;
	
	private char[] password = null;
	
	public static TrustStoreManager getInstance(){
		if(instance == null) {
			instance = new TrustStoreManager();
		}
		return instance;
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public void setPassword(char[] password){
		this.password = password;
	}
	
	private KeyStore loadTrustStore(char[] password){
		KeyStore trustStore = null;
		Logger.debug("MyTrustStoreManager", "getTrustStore");
		
		// Without a context, no asset can be opened and null is returned.
		if(context != null){
			try {
				trustStore = KeyStore.getInstance("BKS");
			
				trustStore.load(this.context.getAssets().open("belugatruststore.bks"),
						password);
			} catch (Exception e) {
				// The exception is swallowed here, so callers cannot tell a load failure from
				// success except by the returned store.
				Logger.debug("MyTrustStoreManager", "failed to load truststore!");
			}
		}
		return trustStore;
	}
	
	public KeyStore getTrustStore(){
		if(password != null){
			return loadTrustStore(password);
		}
		return null;
	}
}
