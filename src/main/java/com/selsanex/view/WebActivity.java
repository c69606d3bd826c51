/*
 * Shows a web page in a WebView, with the URL taken from the "url" intent extra, and carries the
 * user's login cookies into it. With a session and stored cookies, onCreate copies those cookies
 * into the WebView's CookieManager. With a session but no cookies, it runs ReadBooksTask, which
 * logs in over HTTP in the background, keeps the returned cookies, then copies them and reloads
 * the page. With no session, it clears all WebView cookies. Both copy methods keep only cookies
 * whose domain passes domainMatches against the url field, so that field must be set before either
 * copy runs.
 */
package com.selsanex.view;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class WebActivity extends DefaultMenuActivity {

    /**
     * Receives the cookies set by the login response in postData; synkCookies(String) reads them
     * afterwards.
     */
    private BasicCookieStore cookieStore;
    private WebView mWebView;
    private String url;
    private CookieSyncManager cookieSyncManager;
    private CookieManager cookieManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cookieStore = new BasicCookieStore();
        mWebView = new WebView(this);
        cookieSyncManager = CookieSyncManager.createInstance(mWebView.getContext());
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        applicationManager = ApplicationManager.getInstance();
        preferenceManager = applicationManager.getPreferenceManager();
        // This is read before the cookie copy because synkCookies() matches each cookie's domain
        // against this field; a missing extra leaves it null, and then no cookie matches.
        url = getIntent().getStringExtra("url");
        if (sessionManager.getSessionId() != null) {
            if(sessionManager.getCookies() != null && sessionManager.getCookies().size() > 0) {
                synkCookies();
                setWebViewSettings();
            } else {
                // The page still loads at once below, and it is loaded again when the task
                // finishes with the login cookies in place.
                new ReadBooksTask().execute();
            }
        } else {
            // On this path the page opens logged out, and setWebViewSettings is not applied.
            cookieManager.removeAllCookie();
        }
        mWebView.loadUrl(url);
        setContentView(mWebView);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void setView() {

    }

    /**
     * These settings are applied only after cookies are in place: JavaScript, DOM storage,
     * databases, a 1 MB app cache in the cache directory, and saved form data.
     */
    private void setWebViewSettings() {
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setBackgroundColor(0);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setSaveFormData(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024);
        mWebView.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());
        mWebView.getSettings().setDatabasePath(getDatabasePath("webDB").getAbsolutePath());
    }

    /**
     * Copies the cookies captured by the login POST into the WebView. It also stores the
     * "session_id" cookie's value in the session manager, whatever that cookie's domain. Each
     * matching cookie is written for the page URL as "name=value; domain=d".
     */
    private void synkCookies(String url) {
        this.url = url;
        List<Cookie> cookies = cookieStore.getCookies();
        cookieSyncManager.startSync();
        // Session cookies are dropped first, so old login cookies do not stay next to the new
        // ones.
        cookieManager.removeSessionCookie();
        for (Cookie cookie : cookies) {
            if (cookie.getName().equals("session_id")) {
                sessionManager.setSessionId(cookie.getValue());
            }
            if (domainMatches(url, cookie.getDomain())) {
                String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                cookieManager.setCookie(url, cookieString);
                Log.i("Cookie", cookie.getName() + "; domain=" + cookie.getDomain());
            }
            cookieSyncManager.sync();
        }
    }

    private static boolean domainMatches(String pageUrl, String domain) {
        if (pageUrl == null || domain == null) {
            return false;
        }
        String host = Uri.parse(pageUrl).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        String cookieDomain = domain.toLowerCase(Locale.US);
        if (cookieDomain.startsWith(".")) {
            cookieDomain = cookieDomain.substring(1);
        }
        return cookieDomain.length() > 0 && (host.equals(cookieDomain) || host.endsWith("." + cookieDomain));
    }

    /**
     * Does the same copy as the overload, but uses cookies already held by the session manager and
     * leaves the session id alone.
     */
    private void synkCookies() {
        List<Cookie> cookies = sessionManager.getCookies();
        cookieSyncManager.startSync();
        cookieManager.removeSessionCookie();
        for (Cookie cookie : cookies) {
            if (domainMatches(url, cookie.getDomain())) {
                String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                cookieManager.setCookie(url, cookieString);
                Log.i("Cookie", cookie.getName() + "; domain=" + cookie.getDomain());
            }
            cookieSyncManager.sync();
        }
    }

    /**
     * Runs the login off the UI thread. Back on the UI thread, it copies the new cookies, applies
     * settings, reloads the page and shows any error that postData recorded.
     */
    private class ReadBooksTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            postData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            synkCookies(url);
            setWebViewSettings();
            mWebView.loadUrl(url);
            dismissProgress();
            showError();
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the saved username and PIN as a form. The client puts the response cookies in
     * cookieStore, and these are saved to the session manager so later opens take the
     * stored-cookie path. Network or protocol failures go to setError instead.
     */
    public void postData() {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(
                "https://library.example/user/login");
        httpclient.setCookieStore(cookieStore);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            String username = preferenceManager.getValue(PreferenceManager.USERNAME);
            String pin = preferenceManager.getValue(PreferenceManager.PASSWORD);

            nameValuePairs.add(new BasicNameValuePair("name", username));
            nameValuePairs.add(new BasicNameValuePair("user_pin", pin));
            nameValuePairs.add(new BasicNameValuePair("local", "false"));
            nameValuePairs.add(new BasicNameValuePair("commit", "Log+In"));

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
            httppost.setEntity(entity);

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            sessionManager.setCookies(cookieStore.getCookies());
            response.toString();

        } catch (ClientProtocolException e) {
            setError(e);
        } catch (IOException e) {
            setError(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web, menu);
        return true;
    }

    @Override
    protected void onPause() {
        // Stops the cookie sync started in synkCookies when the activity leaves the foreground.
        cookieSyncManager.stopSync();
        super.onPause();
    }
}
