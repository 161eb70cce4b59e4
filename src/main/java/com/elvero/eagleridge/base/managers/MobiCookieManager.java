/*
 * Holds one java.net.CookieManager, created with the lazy singleton and installed as the
 * process-wide default CookieHandler. URL connections that consult the default handler therefore
 * share its cookie store. setCookie adds to that store, and initCookieToView empties it.
 */
package com.elvero.eagleridge.base.managers;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;

public class MobiCookieManager {
	private static volatile MobiCookieManager instance;
	
	private CookieManager mCookieManager =  null;
	
	private MobiCookieManager() {}
	
	public static MobiCookieManager getInstance() {
		if (instance == null) {
			synchronized (MobiCookieManager.class) {
				if (instance == null) {
					instance = new MobiCookieManager();
					instance.init();
				}
			}
		}
			
		return instance;
	}
	
	private void init() {
		mCookieManager = new CookieManager();
		CookieHandler.setDefault(mCookieManager);
	}
	
	public void setCookie(HttpCookie cookie) {
		// The cookie's domain is used as the URI, so it must be non-null and valid URI text, or
		// URI.create throws.
		mCookieManager.getCookieStore().add(URI.create(cookie.getDomain()), cookie);
	}
	
	public void initCookieToView() {
		syncCookieStores(mCookieManager);
	}

	private void syncCookieStores(CookieManager manager) {
		// Removes every stored cookie; the size check only skips removeAll on a store that is
		// already empty.
		if(manager.getCookieStore().getCookies().size() > 0){
			manager.getCookieStore().removeAll();
		}
    }
	
}
