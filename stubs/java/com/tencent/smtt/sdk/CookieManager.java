/*
 * Stand-in for the Tencent X5 browser SDK's com.tencent.smtt.sdk.CookieManager: hands on to
 * android.webkit.CookieManager. Only the members the app calls: getInstance(), b() (removes the
 * session cookies) and c() (removes all cookies), which CacheClearRunnable calls in that order.
 */
package com.tencent.smtt.sdk;

public class CookieManager {

    private static CookieManager instance;

    private CookieManager() {
    }

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    public void b() {
        android.webkit.CookieManager.getInstance().removeSessionCookies(null);
    }

    public void c() {
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }
}
